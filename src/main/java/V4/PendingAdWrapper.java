/*
 * Holds one loaded banner waiting for display. The chosen constructor sets exactly one of nativeAd
 * and adView, and adIndex and priority travel with it, so a newer load can be compared against it.
 */
package V4;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAd;

/**
 * A loaded banner that waits to be displayed: a NativeAd (adType 4) or an AdView (adType 5).
 */
public final class PendingAdWrapper {
    public final NativeAd nativeAd;
    public final AdView adView;
    public final int adIndex;
    public final int priority;
    /**
     * adType is stored as given and is not checked against which ad is set.
     */
    public final int adType;

    public PendingAdWrapper(NativeAd nativeAd, int adIndex, int priority, int adType) {
        this(nativeAd, null, adIndex, priority, adType);
    }

    public PendingAdWrapper(AdView adView, int adIndex, int priority, int adType) {
        this(null, adView, adIndex, priority, adType);
    }

    /**
     * Both public constructors route here, so the other kind's field is always null, and a caller
     * can tell the kind by which field is non-null.
     */
    private PendingAdWrapper(NativeAd nativeAd, AdView adView, int adIndex, int priority, int adType) {
        this.nativeAd = nativeAd;
        this.adView = adView;
        this.adIndex = adIndex;
        this.priority = priority;
        this.adType = adType;
    }
}
