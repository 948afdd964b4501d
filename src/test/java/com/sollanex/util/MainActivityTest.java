/*
 * Tests the folder screen. MainActivity is expected to group the image paths the media store lists
 * by their folder and show each folder's name and count in a grid. On a tap it is expected to
 * start ShowImageActivity with that folder's paths in the "data" extra. The second screen is then
 * checked to fill its grid from that extra.
 */
package com.sollanex.util;

import static com.britelor.view.TestSupport.awaitMain;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.britelor.view.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Builds and fully sets up the screen, then waits until the grid gets its adapter, which
     * happens only after background work.
     */
    private static GridView folders() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = main.findViewById(R.id.grid_view);
        awaitMain(() -> grid.getAdapter() != null);
        return grid;
    }

    @Test
    public void foldersShowWithTheirCountsAndATapOpensThatFoldersImages() throws Exception {
        String a = "/sdcard/DCIM/Camera/a.jpg";
        String b = "/sdcard/DCIM/Camera/b.jpg";
        // Two folders: Camera with a and b, and Screens with c placed between them, so the
        // grouping cannot rely on adjacent paths.
        TestSupport.mediaStore(a, "/sdcard/Pictures/Screens/c.png", b);
        GridView grid = folders();
        assertEquals(2, grid.getAdapter().getCount());
        // The folder order is not fixed here, so Camera's position is found and the other folder
        // is at 1 - camera.
        int camera = "Camera".equals(((PackItem) grid.getAdapter().getItem(0)).getName()) ? 0 : 1;
        View cell = grid.getAdapter().getView(camera, null, grid);
        assertEquals("Camera", ((TextView) cell.findViewById(R.id.pack_name)).getText().toString());
        assertEquals("2", ((TextView) cell.findViewById(R.id.pack_count)).getText().toString());
        assertEquals("1", ((TextView) grid.getAdapter().getView(1 - camera, null, grid)
                .findViewById(R.id.pack_count)).getText().toString());

        grid.performItemClick(cell, camera, camera);
        Intent intent = shadowOf((MainActivity) grid.getContext()).getNextStartedActivity();
        assertEquals(ShowImageActivity.class.getName(), intent.getComponent().getClassName());
        // The folder keeps the media store's order, a before b.
        assertEquals(Arrays.asList(a, b), intent.getStringArrayListExtra("data"));

        // The folder's images fill the grid, not the media store's.
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        // The media store still lists three paths, so a count of two shows the grid came from the
        // intent.
        ShowImageActivity images = Robolectric.buildActivity(ShowImageActivity.class, intent).setup().get();
        GridView imageGrid = images.findViewById(R.id.allImages);
        awaitMain(() -> imageGrid.getAdapter() != null);
        assertEquals(2, imageGrid.getAdapter().getCount());
        assertEquals(b, imageGrid.getAdapter().getItem(1));
    }

    @Test
    public void noImagesGiveAnEmptyGrid() throws Exception {
        // An empty media store cursor.
        TestSupport.mediaStore();
        assertEquals(0, folders().getAdapter().getCount());
    }
}
