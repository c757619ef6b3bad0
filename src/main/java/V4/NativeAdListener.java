/*
 * A Google Mobile Ads listener for a native load. A failure clears the banner's loading flag and
 * then reports the request with the error message. An impression reports the request's ad unit id.
 */
package V4;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

import U4.WaterfallBannerAd;

/**
 * Reports a native banner's failure and impression to the banner.
 */
public final class NativeAdListener extends AdListener {
    /**
     * Must be set before any callback arrives: both callbacks pass it on, and onAdImpression reads
     * request.adUnitId, which throws on null.
     */
    public BannerAdRequest request;
    private final WaterfallBannerAd bannerAd;

    public NativeAdListener(WaterfallBannerAd bannerAd) {
        this.bannerAd = bannerAd;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        bannerAd.mIsLoading = false;
        bannerAd.onAdLoadFailure(request, error.getMessage());
    }

    @Override
    public void onAdImpression() {
        WaterfallBannerAd.onAdImpression(bannerAd, request.adUnitId);
    }
}
