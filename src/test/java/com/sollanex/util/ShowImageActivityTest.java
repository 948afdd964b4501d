/*
 * Tests the image picker that turns chosen images into a sticker pack. setUp draws three red PNGs
 * into the cache directory and makes the media store list them. open, tap and save then play a
 * user who grants storage access, picks grid items and chooses save with a name. Checks cover the
 * files written under the pack's directory, the pack added to EntryActivity.stickerPacks, the
 * app's own provider, the intent to the messaging app and the alerts for bad input. Native
 * graphics mode makes Bitmap encode and decode real images.
 */
package com.sollanex.util;

import static com.britelor.view.TestSupport.awaitMain;
import static com.britelor.view.TestSupport.latestDialogTitle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.widget.GridView;
import android.widget.TextView;

import com.britelor.view.BaseActivity;
import com.britelor.view.EntryActivity;
import com.britelor.view.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowImageActivityTest {
    private static final String READ = "android.permission.READ_EXTERNAL_STORAGE";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Starts empty, and the tests expect the first saved pack to get identifier "1" and the
        // directory named 1.
        EntryActivity.stickerPacks = new ArrayList<>();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String[] paths = new String[3];
        for (int i = 0; i < paths.length; i++) {
            // Widths 300, 700 and 1100, all 200 high and none of them square or 512, so the 512 by
            // 512 results show the export resized each one.
            Bitmap bitmap = Bitmap.createBitmap(300 + 400 * i, 200, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.RED);
            paths[i] = new File(app.getCacheDir(), "image" + i + ".png").getPath();
            try (FileOutputStream out = new FileOutputStream(paths[i])) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        TestSupport.mediaStore(paths);
    }

    /**
     * Grants storage read before setup so the grid loads without a permission request.
     */
    private ShowImageActivity open() {
        shadowOf(app).grantPermissions(READ);
        return Robolectric.buildActivity(ShowImageActivity.class).setup().get();
    }

    /**
     * Each click toggles the pick at that position.
     */
    private static GridView tap(ShowImageActivity activity, int... positions) throws Exception {
        GridView grid = activity.findViewById(R.id.allImages);
        awaitMain(() -> grid.getAdapter() != null);
        for (int position : positions) {
            grid.performItemClick(null, position, position);
        }
        return grid;
    }

    private static void save(ShowImageActivity activity, String name) {
        // Sets the name, then fires the toolbar's save item as a menu choice would.
        activity.editText.setText(name);
        ((Toolbar) activity.findViewById(R.id.maintoolbar)).getMenu().performIdentifierAction(R.id.save, 0);
    }

    /** Counts this process's open files in dir (Linux lists them in /proc/self/fd). */
    private static int openFilesUnder(File dir) throws Exception {
        // Counts fds whose link target lies in dir, compared by canonical path because the links
        // name resolved paths; an fd closed between listing and reading throws and is skipped.
        int count = 0;
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                count += Files.readSymbolicLink(fd.toPath()).startsWith(dir.getCanonicalFile().toPath()) ? 1 : 0;
            } catch (IOException closedMeanwhile) {
            }
        }
        return count;
    }

    @Test
    public void pickedImagesBecomeAPackThatGoesToTheMessagingApp() throws Exception {
        ShowImageActivity activity = open();
        tap(activity, 0, 1, 2);
        assertEquals("3/30", ((TextView) activity.findViewById(R.id.counter)).getText().toString());
        // Spaces around the name are expected to be trimmed.
        save(activity, " My pack ");
        // The export runs in the background, and the next started activity marks its end.
        awaitMain(() -> shadowOf(activity).peekNextStartedActivity() != null);

        File dir = app.getFileStreamPath("1");
        // No file in the pack directory is left open by the export.
        assertEquals(0, openFilesUnder(dir));
        for (int i = 0; i < 3; i++) {
            // Reads only the header, for type and size.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(new File(dir, i + ".webp").getPath(), options);
            assertEquals("image/webp", options.outMimeType);
            assertEquals(512, options.outWidth);
            assertEquals(512, options.outHeight);
        }
        assertTrue(new File(dir, "tray.webp").exists());
        assertEquals("My pack", EntryActivity.stickerPacks.get(0).getName());
        // The app's provider lists one row per sticker of pack 1.
        try (Cursor cursor = app.getContentResolver().query(
                Uri.parse("content://" + BaseActivity.AUTHORITY + "/stickers/1"), null, null, null, null)) {
            assertEquals(3, cursor.getCount());
        }

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", intent.getAction());
        assertEquals("1", intent.getStringExtra("sticker_pack_id"));
        assertEquals("My pack", intent.getStringExtra("sticker_pack_name"));
    }

    @Test
    public void anImageThatCannotBeReadIsLeftOutAndNoStickerOfAnEarlierExportGetsIn() throws Exception {
        ShowImageActivity activity = open();
        tap(activity, 0, 1, 2);
        // Removed after picking, so the export meets a path it cannot read.
        assertTrue(new File(app.getCacheDir(), "image0.png").delete());
        // Plants a 0.webp in the sticker cache directory, as an earlier export might leave it; it
        // must not take the unreadable image's place.
        try (FileOutputStream out = new FileOutputStream(
                new File(StickerUtils.getOrCreateDirectory(app, "Whapp_stickercache"), "0.webp"))) {
            Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.WEBP, 90, out);
        }
        save(activity, "My pack");
        awaitMain(() -> shadowOf(activity).peekNextStartedActivity() != null);

        File dir = app.getFileStreamPath("1");
        // The unreadable image gives no sticker, while the two others and the tray still do.
        assertFalse(new File(dir, "0.webp").exists());
        assertTrue(new File(dir, "tray.webp").exists());
        try (Cursor cursor = app.getContentResolver().query(
                Uri.parse("content://" + BaseActivity.AUTHORITY + "/stickers/1"), null, null, null, null)) {
            assertEquals(2, cursor.getCount());
        }
    }

    @Test
    public void tooFewImagesOrNoNameGiveAnAlertAndWriteNothing() throws Exception {
        ShowImageActivity activity = open();
        // The second tap on image 2 drops it again.
        tap(activity, 0, 1, 2, 2);
        // Taps on 0, 1, 2 and 2 again leave picks 0 and 1.
        assertEquals(2, activity.selectedImages.size());
        save(activity, "My pack");
        // Two picks are too few, so saving shows the saveHint alert.
        assertEquals(app.getString(R.string.saveHint), latestDialogTitle());

        // A third pick is enough, and a name of spaces alone then gives the no_stickerPack alert.
        tap(activity, 2);
        save(activity, "  ");
        assertEquals(app.getString(R.string.no_stickerPack), latestDialogTitle());
        // Neither failed save wrote contents.json.
        assertFalse(app.getFileStreamPath("contents.json").exists());
    }

    @Test
    public void aDeniedPermissionGivesItsAlert() {
        // No permission is granted, and the result callback is called directly with the denial.
        ShowImageActivity activity = Robolectric.buildActivity(ShowImageActivity.class).setup().get();
        activity.onRequestPermissionsResult(0, new String[]{READ}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.permissionNotGranted), latestDialogTitle());
    }
}
