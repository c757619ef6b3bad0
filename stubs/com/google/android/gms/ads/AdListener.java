// Stand-in for Google Mobile Ads (not served by any registry here): only the members that the
// banner calls. A load answers later on the main thread: an ad unit id of the form
// ca-app-pub-<digits>/<digits> fills, any other fails with code 1, "Invalid ad unit ID".
package com.google.android.gms.ads;

/** Hears of an ad's load, failure and impression; does nothing by default. */
public abstract class AdListener {
    /**
     * The library's class also has onAdClicked, onAdClosed and onAdOpened; this stub has none of
     * them.
     */
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdImpression() {
    }
}
