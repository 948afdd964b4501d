/*
 * Static helpers for the sticker workflow: fitting images to a box, composing a 512-pixel WebP,
 * saving and copying files, exporting packs as a JSON manifest, clearing directories, and rate or
 * update dialogs. decodeSampledBitmap upscales small images through scaleBitmap and subsamples
 * large ones with calculateInSampleSize. The rating prompt keeps a counter and a done flag in
 * SharedPrefs. showRateDialog's OK button sets that flag, and the flag stops promptRateIfNeeded.
 */
package com.sollanex.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.britelor.view.Sticker;
import com.britelor.view.StickerPack;

public class StickerUtils {
    private static final String TAG = getClassName(StickerUtils.class);

    /**
     * Divides both dimensions by the larger limit and keeps the bigger ratio, so the longer side
     * decides. 2000x1000 into 512x512 gives hd=round(1.95)=2 and wd=round(3.91)=4, so 4. Rounding
     * is to the nearest integer, so 700x300 gives 1 and stays larger than the box.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int maxWidth, int maxHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;

        int inSampleSize = 1;

        if (height > maxHeight || width > maxWidth) {
            float div = maxHeight > maxWidth ? maxHeight : maxWidth;
            final int hd = Math.round(height / div);
            final int wd = Math.round(width / div);

            inSampleSize = hd > wd ? hd : wd;
        }
        return inSampleSize;
    }

    /**
     * Decodes the full image, then scales it uniformly. The longer side becomes maxWidth for
     * landscape or square images and maxHeight for portrait ones. For 300x200 with maxWidth 512,
     * ratio is 1.5, wScale=512/300≈1.71 and hScale=(512/1.5)/200≈1.71, giving 512x341.
     */
    public static Bitmap scaleBitmap(String path, float maxWidth, float maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        final int width = options.outWidth;
        final int height = options.outHeight;

        float wScale = 0;
        float hScale = 0;
        double ratio = (float) width / height;
        if (width >= height) {
            wScale = maxWidth / width;
            hScale = (float) (maxWidth / ratio) / height;
        } else if (width <= height) {
            wScale = (float) (maxHeight * ratio) / width;
            hScale = maxHeight / height;
        }

        Matrix matrix = new Matrix();
        matrix.postScale(wScale, hScale);
        // The matrix applies to the whole source rectangle with filtering. The decoded source is
        // not recycled here.
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    public static Bitmap decodeSampledBitmap(String path, int maxWidth, int maxHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Images smaller than the box on both sides are upscaled by scaleBitmap, which decodes the
        // file again. The rest are subsampled, so the result can still exceed the box.
        if (options.outWidth < maxWidth && options.outHeight < maxHeight) {
            return StickerUtils.scaleBitmap(path, maxWidth, maxHeight);
        }

        options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static File getOrCreateDirectory(Context context, String dirName) {
        // Resolves the name inside the app's private files directory. mkdirs' result is not
        // checked, so the returned File may still not exist.
        File dir = context.getFileStreamPath(dirName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static String getClassName(Class<?> c) {
        return c.getName();
    }

    public static void promptRateIfNeeded(final Context context) {
        // A rateOpen of 0 turns the prompt off without touching the counter.
        if (AppConfig.rateOpen == 0) return;
        Log.d("msg","msg:need rate");
        boolean hasRate = SharedPrefs.getBoolean("has_rate");
        Log.d("msg","msg:" + hasRate);
        if (!hasRate) {
            int reviewCount = SharedPrefs.getInt("review_count");
            Log.d("msg","msg:view count:" + reviewCount + ":" + AppConfig.rateTimes );

            // The count is stored before the check, so it grows on every call until the app is
            // rated. With rateTimes 3 the dialog appears on the 3rd, 6th and 9th calls. rateTimes
            // must be nonzero because it is the modulus.
            reviewCount += 1;
            SharedPrefs.putInt("review_count", reviewCount);
            if (reviewCount % AppConfig.rateTimes == 0) {
                showRateDialog(context);
            }
        }
    }

    private static void showDialog(final Context context, int title, int message, int opt,
                                   DialogInterface.OnClickListener no, DialogInterface.OnClickListener yes) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final AlertDialog alertDialog = builder.create();

        alertDialog.setTitle(context.getString(title));
        alertDialog.setMessage(context.getString(message));


        alertDialog.setCancelable(false);
        // opt 1 adds only OK and opt 2 adds OK and Cancel. Any other value gives a non-cancelable
        // dialog with no buttons.
        if (opt == 1) {
            alertDialog.setButton(android.app.AlertDialog.BUTTON_POSITIVE, context.getString(R.string.ga_ok), yes);
        } else if (opt == 2) {
            alertDialog.setButton(android.app.AlertDialog.BUTTON_POSITIVE, context.getString(R.string.ga_ok), yes);
            alertDialog.setButton(android.app.AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.btn_cancel), no);
        }

        alertDialog.show();
    }

    public static void showUpdateDialog(final Context context, int newVersion) {
        // Shown only when appVersion is lower than newVersion. The negative listener does nothing
        // itself.
        if (AppConfig.appVersion < newVersion) {
            showDialog(context, R.string.title_app_need_update, R.string.tips_app_need_update,
                    2, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            Log.d("msg","msg:" + context.getPackageName());
                            intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
                            // Opens the store page only if some activity handles the market URI,
                            // which avoids ActivityNotFoundException.
                            if (intent.resolveActivity(context.getPackageManager()) != null) {
                                context.startActivity(intent);
                            }
                        }
                    });
        }
    }

    private static void showRateDialog(final Context context) {
        showDialog(context, R.string.title_like_app, R.string.tips_like_app,
                2, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Log.d("msg","msg:" + context.getPackageName());
                        intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
                        if (intent.resolveActivity(context.getPackageManager()) != null) {
                            context.startActivity(intent);
                        }
                        // Set even when no store app resolved, so a single tap on OK ends the
                        // prompts either way.
                        SharedPrefs.putBoolean("has_rate", true);
                    }
                });
    }

    public static void composeAndSaveWebp(Context context, String target, String output) {
        Bitmap bgBitmap = null;
        Bitmap downBitmap = null;
        Bitmap overlap = null;
        FileOutputStream fileoutputstream = null;
        try {
            // The asset only supplies the canvas size and is never drawn onto the output.
            try (InputStream bgStream = context.getAssets().open("draw_bg.png")) {
                bgBitmap = BitmapFactory.decodeStream(bgStream);
            }
            downBitmap = decodeSampledBitmap(target, 512, 512);
            overlap = Bitmap.createBitmap(bgBitmap.getWidth(), bgBitmap.getHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(overlap);
            // The offsets assume a 512-pixel canvas, so a 512x341 image lands at (0, 85). A side
            // longer than 512 gets a negative offset and is cropped.
            canvas.drawBitmap(downBitmap, (512 - downBitmap.getWidth()) / 2,
                    (512 - downBitmap.getHeight()) / 2, null);

            fileoutputstream = new FileOutputStream(output);
            // WebP at quality 90. The recycles below run only if every earlier step succeeded.
            overlap.compress(Bitmap.CompressFormat.WEBP, 90, fileoutputstream);
            fileoutputstream.flush();

            bgBitmap.recycle();
            downBitmap.recycle();
            overlap.recycle();
        } catch (Exception e) {
            // Every failure, including a missing asset or an undecodable target, becomes an
            // IllegalStateException that carries only the original message.
            throw new IllegalStateException(e.getMessage());
        } finally {
            if (fileoutputstream != null) {
                try {
                    fileoutputstream.close();
                } catch (Exception e) {
                    throw new IllegalStateException(e.getMessage());
                }
            }
        }

    }

    /**
     * A null bitmap is ignored and IO failures are only printed, so callers cannot tell whether
     * the quality-80 WebP was written.
     */
    public static void saveBitmap(File dir, String name, Bitmap bitmap) {
        if (bitmap == null) return;
        File destFile = new File(dir, name);
        try {
            destFile.createNewFile();
            try (FileOutputStream fos = new FileOutputStream(destFile)) {
                bitmap.compress(Bitmap.CompressFormat.WEBP, 80, fos);

                fos.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Returns false when the source is missing or the copy fails. */
    public static boolean copyFile(String srcFileName, String destFileName) {
        try {
            File srcFile = new File(srcFileName);
            if (!srcFile.exists()) {
                return false;
            }
            try (FileInputStream in = new FileInputStream(srcFileName);
                 FileOutputStream out = new FileOutputStream(destFileName)) {
                // Copies in 1 KiB chunks. An existing destination is truncated and overwritten.
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
            return true;
        } catch (Exception e) {
            Log.d("msg","msg:复制单个文件操作出错");
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Builds a manifest with blank links and an empty emoji array per sticker, written with
     * four-space indentation. Any exception is swallowed, so a failure is silent.
     */
    public static void exportStickerPacks(List<StickerPack> packs, String path) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("android_play_store_link", "");
            jsonObject.put("ios_app_store_link", "");

            JSONArray jsonArray = new JSONArray();
            jsonObject.put("sticker_packs", jsonArray);
            for (StickerPack pack : packs) {
                JSONObject item = new JSONObject();
                item.put("identifier", pack.getIdentifier());
                item.put("name", pack.getName());
                item.put("publisher", pack.getPublisher());
                item.put("tray_image_file", pack.getTrayImageFile());
                item.put("publisher_email", "");
                item.put("publisher_website", "");
                item.put("privacy_policy_website", "");
                item.put("license_agreement_website", "");

                List<Sticker> stickers = pack.getStickers();
                JSONArray images = new JSONArray();
                for (Sticker s : stickers) {
                    JSONObject imageObj = new JSONObject();
                    imageObj.put("image_file", s.getImageFile());
                    imageObj.put("emojis", new JSONArray());
                    images.put(imageObj);
                }
                item.put("stickers", images);
                jsonArray.put(item);
            }
            try (FileWriter jsonWriter = new FileWriter(path)) {
                jsonWriter.write(jsonObject.toString(4));
            }
        } catch (Exception e) {
        }
    }

    /**
     * 清空文件夹
     */
    public static boolean clearDirectory(String path) {
        // Returns true only if a subdirectory was found, so a folder holding only files returns
        // false even after they are deleted.
        File dir = new File(path);
        boolean flag = false;
        if (!dir.exists()) {
            return false;
        }
        if (!dir.isDirectory()) {
            return false;
        }
        String[] tmp = dir.list();
        File temp = null;
        for (int i = 0; i < tmp.length; i++) {
            // Avoids a doubled separator when the path already ends with one.
            if (path.endsWith(File.separator)) {
                temp = new File(path + tmp[i]);
            } else {
                temp = new File(path + File.separator + tmp[i]);
            }
            if (temp.isFile()) {
                temp.delete();
            }
            if (temp.isDirectory()) {
                //先删除文件夹里面的文件
                clearDirectory(path + File.separator + tmp[i]);
                //再删除空文件夹
                deleteFile(path + File.separator + tmp[i]);
                flag = true;
            }
        }
        return flag;
    }

    /**
     * 删除文件
     */
    public static void deleteFile(String dir) {
        // Handles files and directories alike: clearDirectory returns at once for a plain file,
        // then delete removes the file or the emptied folder. delete's result is ignored.
        try {
            StickerUtils.clearDirectory(dir);
            new File(dir).delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
