/*
 * Holds one pack as contents.json describes it: fixed identity and publisher details, a sticker
 * list that EntryActivity sets after building the pack, and a status flag. The provider reads the
 * fields directly, while StickerPackAdapter uses the getters and the status.
 */
package com.britelor.view;

import java.util.ArrayList;
import java.util.List;

public class StickerPack {
    public final String identifier;
    public final String name;
    private final String publisher;
    private final String trayImageFile;
    final String publisherEmail;
    final String publisherWebsite;
    final String privacyPolicyWebsite;
    final String licenseAgreementWebsite;
    /** contents.json's links for the whole file, kept with each pack for the provider. */
    String androidPlayStoreLink = "";
    String iosAppStoreLink = "";
    /**
     * Starts empty rather than null, so a pack whose stickers were never set can still be
     * iterated.
     */
    private List<Sticker> stickers = new ArrayList<>();
    /** Whether the messaging app already holds this pack. */
    private boolean status;

    public StickerPack(String identifier, String name, String publisher, String trayImageFile,
                       String publisherEmail, String publisherWebsite, String privacyPolicyWebsite,
                       String licenseAgreementWebsite) {
        this.identifier = identifier;
        this.name = name;
        this.publisher = publisher;
        this.trayImageFile = trayImageFile;
        this.publisherEmail = publisherEmail;
        this.publisherWebsite = publisherWebsite;
        this.privacyPolicyWebsite = privacyPolicyWebsite;
        this.licenseAgreementWebsite = licenseAgreementWebsite;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getTrayImageFile() {
        return trayImageFile;
    }

    /**
     * Returns the live list, not a copy, so changes made through it change the pack.
     */
    public List<Sticker> getStickers() {
        return stickers;
    }

    public void setStickers(List<Sticker> stickers) {
        this.stickers = stickers;
    }

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
