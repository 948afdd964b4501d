/*
 * Stores the application context in a static field when the process starts, so getAppContext
 * returns null until onCreate has run; MainThread is set up at the same point.
 */
package com.britelor.view;

import android.app.Application;
import android.content.Context;

import com.sollanex.util.MainThread;

public class StickerApplication extends Application {
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        MainThread.init();
    }
}
