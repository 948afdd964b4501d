// Stand-in for the ad SDK's interstitial ad (no ad SDK is served here). It loads at once with no
// content: the listener hears "loaded", and showing reports "opened", then "closed".
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener listener = new AdListener();
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    /** Sets the ad unit id, which a stand-in with no content has no use for. */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * The SDK loads over the network, calls onAdLoaded later and throws IllegalStateException with
     * no ad unit id set; this stub calls it before returning, id or not.
     */
    public void loadAd(AdRequest request) {
        loaded = true;
        listener.onAdLoaded();
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Shows the loaded ad. */
    public void show() {
        // In the SDK, onAdClosed comes when the user dismisses the ad, not within show.
        loaded = false;
        listener.onAdOpened();
        listener.onAdClosed();
    }
}
