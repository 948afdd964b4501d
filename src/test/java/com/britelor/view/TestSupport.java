/*
 * Helpers for the Robolectric tests of both packages. They wait for background work to reach the
 * main thread and read the latest dialog's title. They also write a contents.json of sticker packs
 * into the app's files directory and register a content provider that plays another app. provide
 * keeps its answer in a static field of StandInProvider, so every provider registered in a test
 * answers with the last answer given.
 */
package com.britelor.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileWriter;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

/** Helpers that the tests share. */
public class TestSupport {
    /** Runs the main looper until the condition holds, while the app's own threads work. */
    public static void awaitMain(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds, each moving the main looper's clock on by 20 ms and sleeping 10 ms
        // of real time so the app's worker threads can progress: about 5 s of waiting before
        // giving up.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        // One last idle runs whatever was posted during the final round, so a condition met there
        // is still seen.
        shadowOf(Looper.getMainLooper()).idle();
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    public static String latestDialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Gives null only when no dialog was shown; a dialog without a title gives the string
        // "null" through String.valueOf.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getTitle());
    }

    /** Writes contents.json with packs of the given identifiers and names, each with stickers 0.webp... */
    public static void writeContents(Context context, int stickers, String... idsAndNames) throws Exception {
        // Identifiers and names come in pairs, so ("1", "Cats", "2", "Dogs") gives two packs; an
        // odd count throws at idsAndNames[i + 1].
        JSONArray packs = new JSONArray();
        for (int i = 0; i < idsAndNames.length; i += 2) {
            JSONArray images = new JSONArray();
            for (int j = 0; j < stickers; j++) {
                // Stickers are named by index, 0.webp up to stickers - 1, each with two emojis.
                images.put(new JSONObject().put("image_file", j + ".webp").put("emojis", new JSONArray().put("a").put("b")));
            }
            packs.put(new JSONObject().put("identifier", idsAndNames[i]).put("name", idsAndNames[i + 1])
                    .put("publisher", "Me").put("tray_image_file", "tray.webp")
                    .put("publisher_email", "me@example.com").put("stickers", images));
        }
        // Overwrites contents.json in the app's files directory, and the try closes the writer so
        // the file is complete before the app reads it.
        try (FileWriter writer = new FileWriter(context.getFileStreamPath("contents.json"))) {
            writer.write(new JSONObject().put("android_play_store_link", "play").put("ios_app_store_link", "ios")
                    .put("sticker_packs", packs).toString());
        }
    }

    /** Plays another app's content provider: each query gets the answer's cursor. */
    public static void provide(String authority, Function<Uri, Cursor> answer) {
        // Set before registering, since the provider answers through this static field.
        StandInProvider.answer = answer;
        Robolectric.setupContentProvider(StandInProvider.class, authority);
    }

    /** Plays the device's media store: it lists the given image paths, whatever the query asks. */
    public static void mediaStore(String... paths) {
        // Projection, selection and sort order are ignored; no paths give an empty cursor with the
        // DATA column.
        provide(MediaStore.AUTHORITY, uri -> {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String path : paths) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        });
    }

    /**
     * Answers only queries; the other operations change nothing and return null or 0.
     */
    public static class StandInProvider extends ContentProvider {
        /**
         * Shared by every registered instance and null until provide runs, so a query before then
         * throws NullPointerException.
         */
        static Function<Uri, Cursor> answer;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return answer.apply(uri);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
