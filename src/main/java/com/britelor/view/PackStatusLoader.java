/*
 * Builds a content URI naming this app's authority and the pack identifier, queries the messaging
 * app's check provider with it, and reads the result column of the first row.
 */
package com.britelor.view;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/** Asks the messaging app whether it already holds a pack. */
public class PackStatusLoader {
    private static final String CHECK_AUTHORITY = "com.whatsapp.provider.sticker_whitelist_check";

    /** No such app, or no answer, means not added. */
    public static boolean load(Context context, String identifier) {
        Uri uri = new Uri.Builder().scheme("content").authority(CHECK_AUTHORITY)
                .appendPath("is_whitelisted")
                .appendQueryParameter("authority", BaseActivity.AUTHORITY)
                .appendQueryParameter("identifier", identifier)
                .build();
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            // A null cursor or one with no row gives false; only a result of exactly 1 counts as
            // added.
            return cursor != null && cursor.moveToFirst()
                    && cursor.getInt(cursor.getColumnIndexOrThrow("result")) == 1;
        }
    }
}
