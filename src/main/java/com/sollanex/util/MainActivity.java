/*
 * Lists the device's JPEG and PNG images grouped by the name of the folder that holds them, one
 * grid cell per folder, and opens ShowImageActivity with a folder's paths when its cell is tapped.
 * onCreate calls loadImages, which shows a progress dialog and fills imageFolders from the media
 * store on a new thread. That thread then sends message 1 to handler, which runs on the thread
 * that created the activity: it closes the dialog, builds folders from the map and sets the grid
 * adapter. The click listener finds a cell's paths because folders and imageFolders share folder
 * names as keys.
 */
package com.sollanex.util;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.britelor.view.ActionBarActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends ActionBarActivity {

    /**
     * Keyed by the bare folder name, not the full path, so two folders both called "Camera" in
     * different places share one list. Each list keeps its paths in query order.
     */
    private HashMap<String, List<String>> imageFolders = new HashMap<>();
    /**
     * Replaced on each handler run. Its order is the HashMap's iteration order, and grid positions
     * index into it.
     */
    private List<PackItem> folders = new ArrayList<>();
    private GridView gridView;
    private PackAdapter adapter;
    private ProgressDialog progressDialog;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                progressDialog.dismiss();
                // The assignment inside the call updates the field too, so the click listener
                // reads the same list that the adapter shows.
                adapter = new PackAdapter(MainActivity.this, folders = buildFolders(imageFolders), gridView);
                gridView.setAdapter(adapter);
            }
        }
    };

    /**
     * Makes one PackItem per folder: count is the number of paths, and identifier is the first
     * path added, which is the earliest-modified image because the query sorts ascending. An empty
     * map gives null, not an empty list.
     */
    private List<PackItem> buildFolders(HashMap<String, List<String>> imageFolders) {
        if (imageFolders.size() == 0) {
            return null;
        }
        List<PackItem> folders = new ArrayList<>();
        for (Map.Entry<String, List<String>> entry : imageFolders.entrySet()) {
            PackItem f = new PackItem();
            String folderName = entry.getKey();
            List<String> images = entry.getValue();
            f.setName(folderName);
            f.setCount(images.size());
            f.setIdentifier(images.get(0));
            folders.add(f);
        }
        return folders;
    }

    private void loadImages(){
        // With storage not mounted, the method only shows a short toast; no dialog or thread is
        // started.
        if (!Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "\ufffd\ufffd\ufffd\ufffd\ufffd\u2cbf\ufffd\u6d22", Toast.LENGTH_SHORT).show();
            return;
        }
        progressDialog = ProgressDialog.show(this, null, "\ufffd\ufffd\ufffd\u06bc\ufffd\ufffd\ufffd...");

        new Thread(new Runnable() {
            @Override
            public void run() {
                Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver cr = getContentResolver();
                // The two placeholders are bound in order to mimeTypes, so rows match either JPEG
                // or PNG.
                String selection = MediaStore.Images.Media.MIME_TYPE + "=? or "
                        + MediaStore.Images.Media.MIME_TYPE + "=?";

                String[] mimeTypes = { "image/jpeg", "image/png" };
                // A null projection returns all columns. Sorting by DATE_MODIFIED with no
                // direction is ascending.
                Cursor cursor = cr.query(imageUri, null, selection, mimeTypes, MediaStore.Images.Media.DATE_MODIFIED);

                while (cursor.moveToNext()) {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    File parentFile = new File(path).getParentFile();
                    // For example, a row at .../DCIM/Camera/a.jpg is filed under "Camera".
                    String parentName = parentFile.getName();

                    if (!imageFolders.containsKey(parentName)) {
                        List<String> images = new ArrayList<>();
                        images.add(path);
                        imageFolders.put(parentName, images);
                    } else {
                        List<String> images = imageFolders.get(parentName);
                        images.add(path);
                    }
                }
                cursor.close();
                handler.sendEmptyMessage(1);
            }
        }).start();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        gridView = findViewById(R.id.grid_view);
        loadImages();

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                List<String> images = imageFolders.get(folders.get(position).getName());
                Intent intent = new Intent(MainActivity.this, ShowImageActivity.class);
                // The cast holds because every list in imageFolders is created as an ArrayList.
                // ShowImageActivity reads this "data" extra instead of querying the store.
                intent.putStringArrayListExtra("data", (ArrayList<String>)images);
                startActivity(intent);
            }
        });
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }
}
