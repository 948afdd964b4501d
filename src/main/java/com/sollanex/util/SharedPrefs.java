/*
 * Static helpers that read and write ints and booleans in one private SharedPreferences file,
 * opened from the application context on every call. Keys that were never written read as false or
 * 0.
 */
package com.sollanex.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.britelor.view.StickerApplication;

public class SharedPrefs {
    public static void putInt(String key,int val) {
        SharedPreferences shared = StickerApplication.getAppContext().getSharedPreferences("juzi", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putInt(key, val);
        // commit writes synchronously, so the caller waits until the value is stored.
        editor.commit();
    }

    public static void putBoolean(String key,boolean val) {
        SharedPreferences shared = StickerApplication.getAppContext().getSharedPreferences("juzi",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putBoolean(key, val);
        editor.commit();
    }

    public static boolean getBoolean(String key) {
        SharedPreferences shared = StickerApplication.getAppContext().getSharedPreferences("juzi",Context.MODE_PRIVATE);

        return shared.getBoolean(key, false);
    }

    public static int getInt(String key) {
        SharedPreferences shared = StickerApplication.getAppContext().getSharedPreferences("juzi",Context.MODE_PRIVATE);

        return shared.getInt(key, 0);
    }
}
