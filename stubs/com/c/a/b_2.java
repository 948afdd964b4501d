// Stand-in for the analytics SDK's session calls (no such SDK is served here, and the code does
// not tell which SDK it is): plain no-ops.
package com.c.a;

import android.content.Context;

public class b_2 {
    public static void onPause(Context context) {
    }

    public static void onResume(Context context) {
    }
}
