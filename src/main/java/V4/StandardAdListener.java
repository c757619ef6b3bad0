/*
 * A listener attached to a standard AdView. A load passes that view to the banner as type 5. A
 * failure first removes and destroys the view and then reports the request's error message. An
 * impression reports the ad unit id.
 */
package V4;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import U4.WaterfallBannerAd;

/**
 * Reports a standard AdView banner's load, failure and impression to the banner.
 */
public final class StandardAdListener extends AdListener {
    public BannerAdRequest request;
    /**
     * The view this listener is attached to; it must be set before the load answers, since both
     * load callbacks act on it.
     */
    public AdView adView;
    private final WaterfallBannerAd bannerAd;

    public StandardAdListener(WaterfallBannerAd bannerAd) {
        this.bannerAd = bannerAd;
    }

    @Override
    public void onAdLoaded() {
        bannerAd.onAdLoadSuccess(request, adView, 5);
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        // Unlike the native failure path, this path clears no loading flag.
        bannerAd.removeAndDestroyAdView(adView);
        bannerAd.onAdLoadFailure(request, error.getMessage());
    }

    @Override
    public void onAdImpression() {
        WaterfallBannerAd.onAdImpression(bannerAd, request.adUnitId);
    }
}
