/*
 * Exposes methods to JavaScript running in the WebActivity's MyWebView. Bridge calls arrive off
 * the main thread. Item changes and showing content are therefore posted through MainThread, which
 * must already be initialized, and any Throwable they raise is discarded. saveHtml instead writes
 * synchronously on the calling thread.
 */
package com.sollanex.util;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.util.Log;
import android.webkit.JavascriptInterface;

import java.io.File;
import java.io.FileWriter;

public class WebJsBridge {
    private MyWebView webView;
    private WebActivity activity;
    public WebJsBridge(MyWebView webView,WebActivity activity) {
        this.webView = webView;
        this.activity = activity;
    }

    /**
     * Forwards page text to logcat under the tag msg.
     */
    @JavascriptInterface
    public void msg(String msg) {
        Log.d("msg", "msg: " + msg);
    }

    @JavascriptInterface
    public void addItem(final String url) {
        // The url reaches the activity unchanged on the main thread. The JavaScript call returns
        // before it is handled.
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                try {
                    activity.addImage(url);
                } catch (Throwable throwable) {

                }
            }
        });
    }

    @JavascriptInterface
    public void removeItem(final String url) {
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                try {
                    activity.removeImage(url);
                } catch (Throwable throwable) {

                }
            }
        });
    }

    @JavascriptInterface
    public void saveHtml(String html) {
        try {
            Log.d("msg", "msg:path:" + Environment.getExternalStorageDirectory() + File.separator + "html.html");
            // Overwrites html.html at the external storage root on each call. Failures are only
            // logged.
            try (FileWriter writer = new FileWriter(Environment.getExternalStorageDirectory() + File.separator + "html.html")) {
                writer.write(html);
            }
        } catch (Exception e) {
            Log.d("msg", "msg:exception" + e.getMessage());
        }
    }

    @JavascriptInterface
    @SuppressLint("WrongConstant")
    public void showWview() {
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                try {
                    activity.showContent();
                } catch (Throwable t) {
                }
            }

        });
    }
}
