/*
 * Passes a loaded native ad to the banner as type 4, clearing the banner's loading flag before it
 * hands over the ad together with the request that produced it.
 */
package V4;

import com.google.android.gms.ads.nativead.NativeAd;

import U4.WaterfallBannerAd;

/**
 * Hands a loaded native banner to the banner as a native (type 4) ad.
 */
public final class NativeAdLoadedListener implements NativeAd.OnNativeAdLoadedListener {
    public String adUnitId;
    /**
     * Must be set before the load answers; it is passed back unchanged.
     */
    public BannerAdRequest request;
    private final WaterfallBannerAd bannerAd;

    public NativeAdLoadedListener(WaterfallBannerAd bannerAd) {
        this.bannerAd = bannerAd;
    }

    @Override
    public void onNativeAdLoaded(NativeAd nativeAd) {
        bannerAd.mIsLoading = false;
        bannerAd.onAdLoadSuccess(request, nativeAd, 4);
    }
}
