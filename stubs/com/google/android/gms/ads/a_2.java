// Stand-in for the ad SDK's ad listener, under the short names that the app calls (no ad SDK is
// served here). Every event does nothing unless overridden.
package com.google.android.gms.ads;

public class a_2 {
    /** Loaded. */
    public void a() {
    }

    /** Failed to load, with an error code. */
    public void a(int errorCode) {
    }

    /** Opened. */
    public void b() {
    }

    /** Closed. */
    public void c() {
    }

    /** Left the app. */
    public void d() {
    }
}
