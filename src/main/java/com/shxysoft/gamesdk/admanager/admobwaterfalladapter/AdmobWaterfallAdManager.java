/*
 * A process-wide singleton read by the waterfall helper and by code that loads banners.
 * bannerWaterfall is a mutable list that callers fill before any load, and bannerAd is the one
 * banner that loads go into. Nothing here is synchronized, so the list and the fields carry no
 * guard against use from several threads.
 */
package com.shxysoft.gamesdk.admanager.admobwaterfalladapter;

import java.util.ArrayList;
import java.util.List;

import U4.WaterfallBannerAd;
import V4.BannerAdRequest;

/**
 * Holds the banner waterfall, the banner that it loads into and the ad-removal flag.
 */
public final class AdmobWaterfallAdManager {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final AdmobWaterfallAdManager INSTANCE = new AdmobWaterfallAdManager();

    /** The banner waterfall, in load order. */
    public final List<BannerAdRequest> bannerWaterfall = new ArrayList<>();
    /** The banner that loads go into. */
    public WaterfallBannerAd bannerAd = null;
    private boolean removeAdMode = false;

    private AdmobWaterfallAdManager() {
    }

    public static AdmobWaterfallAdManager getInstance() {
        return INSTANCE;
    }

    /** The first entry's ad unit id, or null with no waterfall. */
    public String BannerAdId() {
        return bannerWaterfall.isEmpty() ? null : bannerWaterfall.get(0).adUnitId;
    }

    /** The legacy load: the first entry, with no waterfall or backoff. */
    public void loadBannerAd() {
        // Does nothing when no banner is set or the list is empty, and it never touches a helper's
        // index or failure count.
        if (bannerAd != null && !bannerWaterfall.isEmpty()) {
            bannerAd.loadAd(bannerWaterfall.get(0));
        }
    }

    /** True once ads were removed; nothing in the SDK sets it. */
    public boolean getRemoveAdMode() {
        return removeAdMode;
    }

    /**
     * A plain setter with no side effects; the tests use it to turn ad removal on or off.
     */
    public void setRemoveAdMode(boolean removeAdMode) {
        this.removeAdMode = removeAdMode;
    }
}
