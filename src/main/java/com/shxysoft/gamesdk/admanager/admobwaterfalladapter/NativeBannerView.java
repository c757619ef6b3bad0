/*
 * A NativeAdView subclass with no behavior of its own. Its three constructors mirror the View
 * constructors, so the layout inflater, which calls the two-argument one, can build it from XML.
 */
package com.shxysoft.gamesdk.admanager.admobwaterfalladapter;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * The view of the native banner layout that takes the native ad.
 */
public class NativeBannerView extends NativeAdView {
    public NativeBannerView(Context context) {
        super(context);
    }

    public NativeBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
