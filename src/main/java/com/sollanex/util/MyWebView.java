/*
 * A WebView subclass with public url, title and baseUrl fields, plus evaluateScript, which runs a
 * JavaScript string in a WebView passed to it. That view need not be this one.
 */
package com.sollanex.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebView;

public class MyWebView extends WebView {
    boolean loaded = false;
    Context context = null;
    String script = "";

    public String url = "";
    public String title = "";
    public String baseUrl = "";

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.loaded = false;
    }

    /**
     * An empty or null script, or a null view, returns at once. On API 19 and up,
     * evaluateJavascript runs the script and an empty callback drops the result; older versions
     * load it as a javascript: URL. Any Throwable is swallowed, so a failed script gives the
     * caller no sign.
     */
    public void evaluateScript(final WebView webView, final String script) {
        if ((TextUtils.isEmpty(script)) || (webView == null)) {
            return;
        }
        MainThread.post(new Runnable() {
            public void run() {
                try {
                    if (Build.VERSION.SDK_INT >= 19) {
                        webView.evaluateJavascript(script, new ValueCallback() {
                            public void onReceiveValue(Object value) {}
                        });
                    } else {
                        webView.loadUrl("javascript:" + script);
                    }
                } catch (Throwable localThrowable) {
                }
            }
        });
    }
}
