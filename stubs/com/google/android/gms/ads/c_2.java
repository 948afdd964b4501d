// Stand-in for the ad SDK's ad request and its builder, under the short names that the app calls
// (no ad SDK is served here). The request carries nothing.
package com.google.android.gms.ads;

public class c_2 {
    public static class a_2 {
        /** Builds the request. */
        public c_2 a() {
            return new c_2();
        }
    }
}
