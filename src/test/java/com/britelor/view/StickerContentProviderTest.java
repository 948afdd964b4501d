/*
 * Checks StickerContentProvider through the app's ContentResolver under Robolectric: the metadata
 * and sticker cursors, file opening, the reload needed after contents.json changes, and which
 * files may open. Each test writes contents.json with TestSupport and then calls "reload", so the
 * provider drops the packs it read at start.
 */
package com.britelor.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.sollanex.util.StickerUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class StickerContentProviderTest {
    private static final Uri BASE = Uri.parse("content://" + BaseActivity.AUTHORITY);
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    private Cursor query(String path) {
        return resolver.query(Uri.withAppendedPath(BASE, path), null, null, null, null);
    }

    private static String column(Cursor cursor, String name) {
        return cursor.getString(cursor.getColumnIndexOrThrow(name));
    }

    @Test
    public void servesThePacksAsTheMessagingAppReadsThem() throws Exception {
        // The stickers/1 checks below expect 2 rows, the last one 1.webp. The metadata checks fix
        // the publisher, tray, link and email values that this writes.
        TestSupport.writeContents(app, 2, "1", "Cats");
        File dir = StickerUtils.getOrCreateDirectory(app, "1");
        // Only 1.webp is written, and the stream check below reads these three bytes back.
        Files.write(new File(dir, "1.webp").toPath(), new byte[]{1, 2, 3});
        // The provider read contents.json when it started, so without this reload it would still
        // serve the old packs.
        resolver.call(BASE, "reload", null, null);

        try (Cursor cursor = query("metadata")) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("1", column(cursor, "sticker_pack_identifier"));
            assertEquals("Cats", column(cursor, "sticker_pack_name"));
            assertEquals("Me", column(cursor, "sticker_pack_publisher"));
            assertEquals("tray.webp", column(cursor, "sticker_pack_icon"));
            assertEquals("play", column(cursor, "android_play_store_link"));
            assertEquals("ios", column(cursor, "ios_app_download_link"));
            assertEquals("me@example.com", column(cursor, "sticker_pack_publisher_email"));
        }
        try (Cursor cursor = query("stickers/1")) {
            assertEquals(2, cursor.getCount());
            // The last row is checked because 1.webp is the second sticker; its emojis come back
            // comma-joined.
            cursor.moveToLast();
            assertEquals("1.webp", column(cursor, "sticker_file_name"));
            assertEquals("a,b", column(cursor, "sticker_emoji"));
        }
        try (InputStream in = resolver.openInputStream(Uri.withAppendedPath(BASE, "stickers_asset/1/1.webp"))) {
            assertArrayEquals(new byte[]{1, 2, 3}, in.readAllBytes());
        }

        // Rewriting the file alone changes nothing: metadata/2 stays empty until the reload below.
        TestSupport.writeContents(app, 2, "1", "Cats", "2", "Dogs");
        try (Cursor cursor = query("metadata/2")) {
            // Zero rows, not an exception, because an unknown single-pack identifier just filters
            // every pack out.
            assertEquals(0, cursor.getCount());
        }
        resolver.call(BASE, "reload", null, null);
        try (Cursor cursor = query("metadata/2")) {
            cursor.moveToFirst();
            assertEquals("Dogs", column(cursor, "sticker_pack_name"));
            assertEquals(1, cursor.getCount());
        }
    }

    @Test
    public void onlyThePackFilesOfAKnownPackOpen() throws Exception {
        // The pack lists one sticker, 0.webp, but only extra.webp, which the pack doesn't list, is
        // written to its folder.
        TestSupport.writeContents(app, 1, "1", "Cats");
        resolver.call(BASE, "reload", null, null);
        File dir = StickerUtils.getOrCreateDirectory(app, "1");
        Files.write(new File(dir, "extra.webp").toPath(), new byte[]{1});

        // Refused even though the file exists, because openAssetFile opens only the names the pack
        // lists.
        assertThrows(FileNotFoundException.class,
                () -> resolver.openInputStream(Uri.withAppendedPath(BASE, "stickers_asset/1/extra.webp")));
        // Pack 9 isn't loaded, so no file name opens under it.
        assertThrows(FileNotFoundException.class,
                () -> resolver.openInputStream(Uri.withAppendedPath(BASE, "stickers_asset/9/0.webp")));
        // Listed in the pack but not written.
        assertThrows(FileNotFoundException.class,
                () -> resolver.openInputStream(Uri.withAppendedPath(BASE, "stickers_asset/1/0.webp")));
    }
}
