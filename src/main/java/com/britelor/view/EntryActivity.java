/*
 * Loads the saved sticker packs from contents.json into a static list at launch, then opens the
 * pack list and closes itself. readStickerPacks is also what StickerContentProvider calls, so the
 * screen and the provider parse the file the same way, and an unreadable file fails both with an
 * IllegalStateException.
 */
package com.britelor.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/** The launcher: loads the saved packs, then opens the pack list. */
public class EntryActivity extends Activity {
    /**
     * Replaced whole on each launch rather than filled in place, so a holder of the old list keeps
     * the old packs.
     */
    public static List<StickerPack> stickerPacks = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the next screen is started, so that screen finds the list already filled.
        stickerPacks = readStickerPacks(this);
        startActivity(new Intent(this, StickerPackListActivity.class));
        // Finishing keeps this launcher out of the back stack, so Back from the pack list doesn't
        // return to it.
        finish();
    }

    /**
     * Reads contents.json (as StickerUtils.exportStickerPacks writes it) from the files dir; no
     * file yet gives an empty list. A file that can't be read is an error rather than an empty
     * list, which the next export would write over.
     */
    static List<StickerPack> readStickerPacks(Context context) {
        List<StickerPack> packs = new ArrayList<>();
        File file = context.getFileStreamPath("contents.json");
        if (!file.exists()) {
            return packs;
        }
        try (Scanner scanner = new Scanner(file, "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // file as one token.
            JSONObject contents = new JSONObject(scanner.useDelimiter("\\A").next());
            JSONArray items = contents.getJSONArray("sticker_packs");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                // identifier, name, publisher and tray_image_file are required: getString throws,
                // which ends the whole read. The four email and website fields fall back to ""
                // through optString.
                StickerPack pack = new StickerPack(item.getString("identifier"), item.getString("name"),
                        item.getString("publisher"), item.getString("tray_image_file"),
                        item.optString("publisher_email"), item.optString("publisher_website"),
                        item.optString("privacy_policy_website"), item.optString("license_agreement_website"));
                // Both links come from the top level of the file, not from the pack item, so every
                // pack carries the same pair.
                pack.androidPlayStoreLink = contents.optString("android_play_store_link");
                pack.iosAppStoreLink = contents.optString("ios_app_store_link");
                JSONArray images = item.getJSONArray("stickers");
                List<Sticker> stickers = new ArrayList<>();
                for (int j = 0; j < images.length(); j++) {
                    JSONObject image = images.getJSONObject(j);
                    JSONArray emojiArray = image.optJSONArray("emojis");
                    List<String> emojis = new ArrayList<>();
                    // A sticker with no emojis array gets an empty list, not null.
                    for (int k = 0; emojiArray != null && k < emojiArray.length(); k++) {
                        emojis.add(emojiArray.getString(k));
                    }
                    stickers.add(new Sticker(image.getString("image_file"), emojis));
                }
                pack.setStickers(stickers);
                packs.add(pack);
            }
        } catch (IOException | JSONException e) {
            // The cause is kept, and the message names the file, so a failure points at the saved
            // data.
            throw new IllegalStateException("contents.json: " + e.getMessage(), e);
        }
        return packs;
    }
}
