// Stand-in for Google Mobile Ads (not served by any registry here): only the members that the
// banner calls. A load answers later on the main thread: an ad unit id of the form
// ca-app-pub-<digits>/<digits> fills, any other fails with code 1, "Invalid ad unit ID".
package com.google.android.gms.ads.nativead;

/** Options of a native ad load; the stand-in has none to set. */
public final class NativeAdOptions {
    private NativeAdOptions() {
    }

    public static final class Builder {
        /**
         * No setters here, unlike the real builder's setAdChoicesPlacement.
         */
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
