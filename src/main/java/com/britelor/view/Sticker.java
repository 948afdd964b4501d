/*
 * Holds one sticker: its file name inside the pack's folder, and its emojis, which the provider
 * joins with commas.
 */
package com.britelor.view;

import java.util.List;

public class Sticker {
    private final String imageFile;
    final List<String> emojis;

    public Sticker(String imageFile, List<String> emojis) {
        this.imageFile = imageFile;
        this.emojis = emojis;
    }

    public String getImageFile() {
        return imageFile;
    }
}
