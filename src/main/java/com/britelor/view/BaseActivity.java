/*
 * Hands a sticker pack to the messaging app with an intent naming the pack and this app's provider
 * authority; a device without that app shows a toast instead of crashing.
 */
package com.britelor.view;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

public abstract class BaseActivity extends ActionBarActivity {
    /**
     * StickerContentProvider registers its URIs under this authority, and PackStatusLoader sends
     * it in its check.
     */
    public static final String AUTHORITY = "com.britelor.view.StickerApplication.stickercontentprovider";

    /** Hands the pack to the messaging app, which then reads it through the content provider. */
    public void addStickerPack(String identifier, String name) {
        Intent intent = new Intent("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
        intent.putExtra("sticker_pack_id", identifier);
        intent.putExtra("sticker_pack_authority", AUTHORITY);
        intent.putExtra("sticker_pack_name", name);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.add_pack_fail, Toast.LENGTH_LONG).show();
        }
    }
}
