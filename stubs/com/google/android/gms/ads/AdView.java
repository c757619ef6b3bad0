// Stand-in for Google Mobile Ads (not served by any registry here): only the members that the
// banner calls. A load answers later on the main thread: an ad unit id of the form
// ca-app-pub-<digits>/<digits> fills, any other fails with code 1, "Invalid ad unit ID".
// An AdView shows as a plain orange block and reports its impression once, when it is first
// visible after loading.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/** A standard banner view. */
public class AdView extends View {
    private String adUnitId;
    private AdListener adListener = new AdListener() {
    };
    private boolean loaded = false;
    private boolean impressionReported = false;
    private boolean destroyed = false;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(0xFFFF9800);
    }

    /**
     * Can be set again here, unlike the real AdView, which throws IllegalStateException when the
     * ad unit id is set twice.
     */
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /** Nothing to keep: the caller's layout params give the view its size. */
    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * No check of size or id here, unlike the real AdView, which throws IllegalStateException when
     * either is unset before loading.
     */
    public void loadAd(AdRequest request) {
        AdRequest.answer(adUnitId, error -> {
            if (destroyed) return;
            if (error != null) {
                adListener.onAdFailedToLoad(error);
                return;
            }
            loaded = true;
            adListener.onAdLoaded();
            reportImpressionIfShown();
        });
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        reportImpressionIfShown();
    }

    private void reportImpressionIfShown() {
        if (!loaded || impressionReported || destroyed || getVisibility() != VISIBLE) return;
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
}
