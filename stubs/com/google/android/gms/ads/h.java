// Stand-in for the ad SDK's interstitial ad, under the short names that the app calls (no ad
// SDK is served here). It loads at once with no content: the listener hears "loaded", and
// showing reports "opened", then "closed".
package com.google.android.gms.ads;

import android.content.Context;

public class h {
    private a_2 listener = new a_2();
    private boolean loaded;

    public h(Context context) {
    }

    /** Sets the ad unit id, which a stand-in with no content has no use for. */
    public void a(String adUnitId) {
    }

    /** Sets the listener. */
    public void a(a_2 listener) {
        this.listener = listener;
    }

    /** Loads an ad. */
    public void a(c_2 request) {
        loaded = true;
        listener.a();
    }

    /** Whether an ad is loaded. */
    public boolean a() {
        return loaded;
    }

    /** Shows the loaded ad. */
    public void b() {
        loaded = false;
        listener.b();
        listener.c();
    }
}
