/*
 * Keeps one static MainHandler on the main Looper. init must run before post.
 */
package com.sollanex.util;

import android.os.Looper;

public class MainThread {
    public static void init() {
        handler = new MainHandler(Looper.getMainLooper());
    }
    private static MainHandler handler;
    public static void post(Runnable runnable) {
        handler.post(runnable);
    }

}
