/*
 * Extends MessageHandler on a caller-chosen Looper, and its handleMessage ignores every message.
 */
package com.sollanex.util;

import android.os.Looper;
import android.os.Message;

public class MainHandler extends MessageHandler {
    public MainHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
    }
}
