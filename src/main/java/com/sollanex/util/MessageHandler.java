/*
 * A Handler bound to the Looper it is given, adding nothing of its own.
 */
package com.sollanex.util;

import android.os.Handler;
import android.os.Looper;

public class MessageHandler extends Handler {
    public MessageHandler(Looper looper) {
        super(looper);
    }
}
