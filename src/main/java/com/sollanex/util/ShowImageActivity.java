/*
 * Lets the user pick images from a grid and export them as a new, numbered sticker pack. onCreate
 * sets up the toolbar, the horizontal preview of selectedImages and the name field, then
 * checkStoragePermission either loads at once or waits for onRequestPermissionsResult with request
 * code 0. loadAllImages fills allImages on a new thread, and handler message 1 builds the grid
 * adapter; addImage and removeImage keep selectedImages, the counter and the adapters in step. A
 * toolbar menu tap goes through validateAndSave to exportStickerPack, whose worker thread writes
 * the pack files, appends the pack to EntryActivity.stickerPacks, rewrites contents.json and
 * passes it to addStickerPack through MainThread.
 */
package com.sollanex.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.britelor.view.BaseActivity;
import com.britelor.view.EntryActivity;
import com.britelor.view.Sticker;
import com.britelor.view.StickerPack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ShowImageActivity extends BaseActivity {
    /**
     * Filled on the loader thread and handed to the grid adapter only after handler message 1.
     */
    private List<String> allImages = new ArrayList<>();
    private GridView gridView;
    private ImageGridAdapter gridAdapter;
    private ProgressDialog progressDialog;
    private TextView hintView;
    private TextView counterText;

    public ShowImageAdapter imageAdapter;
    public FrameLayout frameLayout;
    public EditText editText;
    /**
     * Holds paths in selection order, and addImage skips a path already present. It is handed to
     * ShowImageAdapter in onCreate, and position j names the j.webp sticker at export.
     */
    public ArrayList<String> selectedImages = new ArrayList<>();
    public RecyclerView recyclerView;

    /**
     * Runs on the thread that created the activity. Message 1 means allImages is complete, so the
     * dialog closes and the grid adapter is built over it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                progressDialog.dismiss();
                gridAdapter = new ImageGridAdapter(ShowImageActivity.this, allImages, gridView);
                gridView.setAdapter(gridAdapter);
            }
        }
    };

    /**
     * cancel 1 gives a single OK button that runs listener2. cancel 2 gives a discard button that
     * runs listener2 and a cancel button that runs listener1. Any other value shows a dialog with
     * a title only. A null listener leaves its button just closing the dialog.
     */
    private void showAlert(int titleId, int cancel, DialogInterface.OnClickListener listener1, DialogInterface.OnClickListener listener2) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(getString(titleId));
        if (cancel == 1) {
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), listener2);
        } else if (cancel == 2) {
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.discard), listener2);
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), listener1);
        }
        alertDialog.show();
    }

    private void validateAndSave(int titleId) {
        // Accepts 3 to 30 paths inclusive: with 2 or 31 selected, the titleId alert shows and
        // nothing is saved.
        if (selectedImages.size() < 3 || selectedImages.size() > 30) {
            showAlert(titleId, 1, null, null);
            return;
        }
        // A name of only spaces counts as empty. The field is then focused and the keyboard shown
        // so the user can type a name.
        if (editText.getText().toString().trim().equals("")) {
            showAlert(R.string.no_stickerPack, 1, null, null);
            focusEditText(this, editText);
            return;
        }

        editText.clearFocus();
        // The pack is saved under the trimmed name.
        exportStickerPack(editText.getText().toString().trim());
    }

    @SuppressLint("NewApi")
    private void checkStoragePermission() {
        int permissionCheck;
        // On API 23 and up the activity's own check is used; below that, the support library's
        // ContextCompat check is used.
        if (Build.VERSION.SDK_INT >= 23)
            permissionCheck = checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE");
        else {
            permissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(this,
                    "android.permission.READ_EXTERNAL_STORAGE");
        }
        Log.d("msg", "msg:permitcode:" + permissionCheck);
        // Request code 0 is matched in onRequestPermissionsResult.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{
                    "android.permission.READ_EXTERNAL_STORAGE"}, 0);
        } else
            loadAllImages();
    }

    /**
     * When external storage is not mounted, only a short toast is shown and no loading starts.
     */
    private void loadAllImages() {
        if (!Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
            return;
        }
        // Stays up until handler message 1 dismisses it.
        progressDialog = ProgressDialog.show(this, null, "");

        new Thread(new Runnable() {
            @Override
            public void run() {
                // A folder picked in MainActivity brings its own paths instead of the query's.
                ArrayList<String> folderImages = getIntent().getStringArrayListExtra("data");
                if (folderImages != null) {
                    allImages.addAll(folderImages);
                    handler.sendEmptyMessage(1);
                    return;
                }
                Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

                String[] projection = new String[]{
                        MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME
                };
                // Newest photo first, by DATE_TAKEN descending. Only the DATA column is read,
                // though BUCKET_DISPLAY_NAME is also projected.
                final String orderBy = MediaStore.Images.Media.DATE_TAKEN;
                Cursor cursor = getApplicationContext().getContentResolver().query(imageUri, projection, null, null, orderBy + " DESC");

                while (cursor.moveToNext()) {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));

                    allImages.add(path);
                }
                cursor.close();
                handler.sendEmptyMessage(1);
            }
        }).start();
    }

    /**
     * Setting both focusable flags before requestFocus lets the field take focus in touch mode.
     * The keyboard is then shown for the editText field.
     */
    public void focusEditText(Activity activity, EditText editText) {

        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        showKeyboard(this);
    }

    public void showKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    /**
     * A path already selected is not added twice, but the preview, hint and counter are updated
     * either way. The preview then scrolls to its last item, the newest selection.
     */
    public void addImage(String url) {
        Log.d("msg", "msg: add url:" + url);
        if (!selectedImages.contains(url)) {
            selectedImages.add(url);
        }
        recyclerView.setVisibility(View.VISIBLE);
        hintView.setVisibility(View.GONE);
        counterText.setVisibility(View.VISIBLE);
        updateCounter();
        Log.d("msg", "msg: count:" + selectedImages.size());
        imageAdapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(imageAdapter.getItemCount() - 1);
    }

    /**
     * Removes the first matching path, then refreshes both the preview and the grid adapter.
     */
    public void removeImage(String url) {
        Log.d("msg", "msg: remove url:" + url);
        selectedImages.remove(url);
        updateCounter();
        imageAdapter.notifyDataSetChanged();
        gridAdapter.notifyDataSetChanged();
    }

    /**
     * Shows a progress dialog and does all file work on a new thread. The selected path at
     * position i is copied to i.jpg in the cache, converted to i.webp, and then copied into a
     * directory named after the new pack identifier.
     */
    public void exportStickerPack(final String name) {
        progressDialog = ProgressDialog.show(this, null, getString(R.string.exportWorking));

        new Thread() {
            public void run() {
                try {
                    // Lies under the app's private files directory; the next line creates the
                    // directory if it is absent.
                    String cachePath = getFileStreamPath("Whapp_stickercache").getPath();
                    StickerUtils.getOrCreateDirectory(ShowImageActivity.this, "Whapp_stickercache");
                    // Files of an earlier export go first, so none of them is taken for an image
                    // that fails now.
                    StickerUtils.clearDirectory(cachePath);
                    // i advances for every path, failed ones too, so file names keep matching
                    // positions in selectedImages.
                    int i = 0;
                    // Index of the first image whose webp conversion succeeded; that image
                    // supplies the tray icon.
                    int trayIndex = -1;
                    for (String path : selectedImages) {
                        FileInputStream fis = null;
                        FileOutputStream fos;
                        String target;
                        try {
                            target = cachePath + File.separator + i + ".jpg";
                            Log.d("msg", "msg:output " + target + " from\uff1a" + path);
                            fos = new FileOutputStream(target);
                        } catch (Exception e) {
                            Log.d("msg", "msg error:" + e.getMessage());
                            i++;
                            continue;
                        }
                        try {
                            fis = new FileInputStream(path);
                            byte[] bytes = new byte[1024];
                            int c;
                            // Raw bytes are copied in 1 KB blocks. read returns -1 at the end,
                            // which ends the loop.
                            while ((c = fis.read(bytes)) > 0) {
                                fos.write(bytes, 0, c);
                            }
                            fos.flush();
                            fis.close();
                            fos.close();
                            Log.d("msg", "msg:" + cachePath + File.separator + i + ".webp");

                            StickerUtils.composeAndSaveWebp(ShowImageActivity.this, target, cachePath + File.separator + i + ".webp");
                            // Set only after composeAndSaveWebp returns without throwing, so a
                            // failed conversion never becomes the tray.
                            if (trayIndex < 0) {
                                trayIndex = i;
                            }
                        } catch (Exception e) {
                            Log.d("msg", "msg: error :" + e.getMessage());
                        } finally {
                            // Closes the streams again in case the copy threw before the explicit
                            // closes; errors here are ignored.
                            try {
                                if (fis != null)
                                    fis.close();
                                fos.close();
                            } catch (Exception e) {
                            }
                        }
                        i++;
                    }

                    // The new identifier is one above the highest numeric identifier in use: packs
                    // "1" and "4" give 5, and no packs give 1. A non-numeric identifier makes
                    // parseInt throw, which ends the export through the catch below.
                    int maxIdentifier = 0;
                    for (StickerPack s : EntryActivity.stickerPacks) {
                        int packid = Integer.parseInt(s.getIdentifier());
                        if (packid > maxIdentifier) {
                            maxIdentifier = packid;
                        }
                    }
                    maxIdentifier += 1;
                    StickerUtils.getOrCreateDirectory(ShowImageActivity.this, "" + maxIdentifier);
                    // "tray.webp" matches the file name that the tray is written under just below.
                    StickerPack stickerPack = new StickerPack("" + maxIdentifier, name, "Personal Sticker", "tray.webp", "", "publisherWebsite", "privacyPolicyWebsite", "licenseAgreementWebsite");

                    // The tray icon is taken from the first sticker made, decoded for a 96x96 size.
                    Bitmap bitmap = StickerUtils.decodeSampledBitmap(cachePath + File.separator + trayIndex + ".webp", 96, 96);
                    StickerUtils.saveBitmap(getFileStreamPath("" + maxIdentifier), "tray.webp", bitmap);

                    ArrayList<Sticker> stickers = new ArrayList<>();
                    // Stickers are named 0.webp to n-1.webp, matching the cache indices above. An
                    // image that failed above has no webp and is left out.
                    for (int j = 0; j < selectedImages.size(); j++) {
                        String source = cachePath + File.separator + j + ".webp";
                        String dest = getFileStreamPath("" + maxIdentifier) + File.separator + j + ".webp";
                        // Sticker names reuse j, so gaps stay in the numbering: if image 1 failed,
                        // the pack holds 0.webp and 2.webp.
                        if (!StickerUtils.copyFile(source, dest)) {
                            continue;
                        }

                        Sticker sticker = new Sticker(j + ".webp", new ArrayList<String>());
                        stickers.add(sticker);
                    }

                    stickerPack.setStickers(stickers);

                    // Added to the shared list before the export, so contents.json includes the
                    // new pack.
                    EntryActivity.stickerPacks.add(stickerPack);

                    StickerUtils.exportStickerPacks(EntryActivity.stickerPacks, getFileStreamPath("contents.json").getAbsolutePath());

                    // Asks the provider at AUTHORITY, path "metadata", to run "reload" once
                    // contents.json has been rewritten.
                    getContentResolver().call(new Uri.Builder()
                            .scheme("content")
                            .authority(AUTHORITY)
                            .appendPath("metadata")
                            .build(), "reload", "test", null);
                    // maxIdentifier is reassigned above, so the Runnable captures this final copy
                    // instead.
                    final int packIdentifier = maxIdentifier;
                    // Dismissing the dialog and calling addStickerPack are posted through
                    // MainThread because they touch the UI.
                    MainThread.post(new Runnable() {
                        public void run() {
                            Log.d("msg", "msg: add back!");
                            progressDialog.dismiss();
                            addStickerPack("" + packIdentifier, name);
                            Log.d("msg", "msg: compress finished!");
                        }
                    });
                } catch (Throwable thrown) {
                    // Any failure in the export, checked or not, ends the worker thread with the
                    // original throwable.
                    throw rethrowUnchecked(thrown);
                }
            }

            // Rethrows any exception, checked ones included, without declaring it
            private <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
                // The cast to T is unchecked and erased, so no cast happens at run time and the
                // original throwable is thrown as is.
                throw (T) thrown;
            }
        }.start();
    }

    public void updateCounter() {
        // Shows the selection against the 30-image cap, for example "5/30".
        counterText.setText(selectedImages.size() + "/30");
    }

    /**
     * Back does not call super; it only shows the discard dialog. The discard button finishes the
     * activity, and the cancel button just closes the dialog.
     */
    @Override
    public void onBackPressed() {
        showAlert(R.string.discardHint, 2, null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_image);
        // Views are looked up before checkStoragePermission runs, because the load's handler uses
        // gridView.
        gridView = findViewById(R.id.allImages);

        final Toolbar toolbar = findViewById(R.id.maintoolbar);
        setSupportActionBar(toolbar);

        // Every toolbar menu item leads to validateAndSave, with saveHint as the title of the
        // range alert.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                validateAndSave(R.string.saveHint);
                return true;
            }
        });
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = findViewById(R.id.previewImages);
        recyclerView.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL,
                false));
        imageAdapter = new ShowImageAdapter(this, selectedImages);
        recyclerView.setAdapter(imageAdapter);
        hintView = findViewById(R.id.hint);
        counterText = findViewById(R.id.counter);
        frameLayout = findViewById(R.id.frameLayout);

        editText = findViewById(R.id.stickerPackName);


        // Either starts loading now or asks for the permission, in which case loading resumes in
        // onRequestPermissionsResult.
        checkStoragePermission();
        editText.clearFocus();
        Log.d("msg", "msg:create\uff1a" + Build.VERSION.SDK_INT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_show_image, menu);
        return true;
    }

    /**
     * Every item that reaches this method, whatever its id, shows the same discard dialog as back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        showAlert(R.string.discardHint, 2, null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // An Exception from this call is swallowed, so it does not stop the pause.
        try {
            com.c.a.b_2.onPause(this);
        } catch (Exception e) {

        }
    }

    /**
     * On refusal, the dialog's positive button calls checkStoragePermission again and the negative
     * one does nothing, leaving no images loaded.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        Log.d("msg", "requestCode=" + requestCode + "; --->" + permissions.toString() + "; grantResult=" + grantResults.toString());
        switch (requestCode) {
            case 0: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadAllImages();
                } else {
                    showAlert(R.string.permissionNotGranted, 2, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            checkStoragePermission();
                        }
                    });
                }
                return;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // As in onPause, any Exception from this call is ignored.
        try {
            com.c.a.b_2.onResume(this);
        } catch (Exception e) {

        }
    }
}
