/*
 * Decodes image files into down-sampled Bitmaps on one background thread and keeps them in a
 * single process-wide LRU cache keyed by path. loadBitmap returns a cached Bitmap at once.
 * Otherwise it returns null and later hands the decoded result to the callback.
 * decodeSampledBitmap reads only the bounds first, then decodes for real with the factor from
 * calculateInSampleSize.
 */
package com.sollanex.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapLoader {
    public interface BitmapCallback{
        void onBitmapLoaded(Bitmap bitmap,String path);
    }
    private ExecutorService executor;
    private android.support.v4.util.LruCache<String,Bitmap> cache;
    /**
     * Returns 1 when both limits are 0. Otherwise it returns the smaller of the rounded width and
     * height ratios: 4000x3000 into 1000x1000 gives wr=4 and hr=3, so 3.
     */
    private int calculateInSampleSize(BitmapFactory.Options options,int maxWidth,int maxHeight){
        if(maxWidth == 0 && maxHeight == 0){
            return 1;
        }
        final int width = options.outWidth;
        final int height = options.outHeight;

        int inSampleSize = 1;

        if(width > maxWidth || height > maxHeight){
            final int wr = Math.round(width / (float) maxWidth);
            final int hr = Math.round(height / (float) maxHeight);

            inSampleSize = wr < hr ? wr : hr;
        }
        return inSampleSize;
    }
    private Bitmap getCached(String url){
        return cache.get(url);
    }

    private Bitmap decodeSampledBitmap(String path,int maxWidth,int maxHeight){
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path,options);

        options.inSampleSize = calculateInSampleSize(options,maxWidth,maxHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path,options);
    }
    public static BitmapLoader getInstance(){
        return instance;
    }
    private static BitmapLoader instance = new BitmapLoader();
    private BitmapLoader(){
        // One worker thread, so decodes run strictly in the order they were submitted.
        executor = Executors.newFixedThreadPool(1);

        // The budget is a quarter of the heap limit in KiB, the same unit sizeOf reports for each
        // bitmap.
        int cacheSize = (int)(Runtime.getRuntime().maxMemory() / 1024) / 4;
        cache = new android.support.v4.util.LruCache<String,Bitmap>(cacheSize){
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight() / 1024;
            }
        };
    }
    private void putCache(String path,Bitmap b){
        if(getCached(path) == null){
            if(b != null){
                cache.put(path,b);
            }
        }
    }
    public Bitmap loadBitmap(final String url,final Point size, final BitmapCallback callback){
        Bitmap cache = getCached(url);
        // Built on the caller's thread, so that thread needs a Looper, and the callback runs on
        // it.
        final Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bitmap b = (Bitmap)msg.obj;
                callback.onBitmapLoaded(b,url);
            }
        };

        if(cache == null){
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    Bitmap b = decodeSampledBitmap(url,size == null ? 0:size.x,size == null ? 0:size.y);
                    Message msg = handler.obtainMessage();
                    msg.obj = b;
                    handler.sendMessage(msg);

                    // Cached only after the message is sent. A null decode is never stored, and an
                    // existing entry for the path is kept.
                    putCache(url,b);
                }
            });
        }
        // Null means a decode was queued and the callback will deliver the result.
        return cache;
    }
}
