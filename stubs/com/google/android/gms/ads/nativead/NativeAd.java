// Stand-in for Google Mobile Ads (not served by any registry here): only the members that the
// banner calls. A load answers later on the main thread: an ad unit id of the form
// ca-app-pub-<digits>/<digits> fills, any other fails with code 1, "Invalid ad unit ID".
package com.google.android.gms.ads.nativead;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;

/** A loaded native ad; its impression goes to the listener of the loader that made it. */
public class NativeAd {
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    private final String adUnitId;
    private final AdListener adListener;
    private boolean impressionReported = false;
    private boolean destroyed = false;

    /**
     * Public here, unlike the real NativeAd, which is abstract and made only by the SDK's loader.
     */
    public NativeAd(String adUnitId, AdListener adListener) {
        this.adUnitId = adUnitId;
        this.adListener = adListener;
    }

    /** Called when a NativeAdView takes the ad: the first time, the impression is reported. */
    void recordImpression() {
        if (impressionReported || destroyed) return;
        impressionReported = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed) adListener.onAdImpression();
        });
    }

    public void destroy() {
        destroyed = true;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    @Override
    public String toString() {
        return "NativeAd[" + adUnitId + "]";
    }
}
