/*
 * Pairs a native ad with the name of its ad unit; the ad field can be reassigned, while the name
 * is fixed.
 */
package V4;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * A loaded native banner ready to be rendered.
 */
public final class NativeBannerWrapper {
    public NativeAd nativeAd;
    public final String adUnitName;

    public NativeBannerWrapper(NativeAd nativeAd, String adUnitName) {
        this.nativeAd = nativeAd;
        this.adUnitName = adUnitName;
    }
}
