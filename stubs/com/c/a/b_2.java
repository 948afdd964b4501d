// Stand-in for the analytics SDK's session calls, under the short names that the app calls (no
// such SDK is served here): plain no-ops.
package com.c.a;

import android.content.Context;

public class b_2 {
    /** The screen paused. */
    public static void a(Context context) {
    }

    /** The screen resumed. */
    public static void b(Context context) {
    }
}
