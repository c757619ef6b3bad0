/*
 * Drives the banner waterfall one entry per call: loadNextAd takes the entry at bannerAdIndex from
 * the manager's shared list, advances the index and asks the banner to load that entry.
 * applyBackoff counts a failed round and, after a delay that doubles from 5 s up to 5 min, resets
 * the index to 0 and loads the first entry again. The delayed restarts run on the main thread
 * through this helper's own Handler.
 */
package V4;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.shxysoft.gamesdk.admanager.admobwaterfalladapter.AdmobWaterfallAdManager;
import com.shxysoft.gamesdk.core.base.BaseSdk;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import U4.WaterfallBannerAd;

/**
 * Walks the banner waterfall held by AdmobWaterfallAdManager, one entry a load, and backs off
 * exponentially when a whole round fails. The banner resets the index and failure count on success.
 */
public final class WaterfallHelper {
    private static final String TAG = "AdSdk-WaterFall-Helper";
    public static final boolean LOG_ENABLED = BaseSdk.isNeedShowLog();
    /** The delay after the first failed round; it doubles with each further failed round. */
    static final long BACKOFF_BASE_MS = 5000;
    /**
     * Caps the delay, which reaches this cap from the seventh failed round on.
     */
    static final long BACKOFF_MAX_MS = 300000;

    /** The next entry to load. */
    public int bannerAdIndex = 0;
    /** Failed rounds in a row. */
    public final AtomicInteger bannerFailureCount = new AtomicInteger();
    /**
     * Read from the waterfall's size once, at construction, so entries added later do not change
     * it; loadNextAd checks the live list instead.
     */
    public int bannerAdCount;

    private final WaterfallBannerAd bannerAd;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public WaterfallHelper(WaterfallBannerAd bannerAd) {
        this.bannerAd = bannerAd;
        this.bannerAdCount = AdmobWaterfallAdManager.getInstance().bannerWaterfall.size();
    }

    /** Loads the entry at bannerAdIndex and advances; past the last entry it loads nothing. */
    public void loadNextAd(int adIdType) {
        List<BannerAdRequest> waterfall = AdmobWaterfallAdManager.getInstance().bannerWaterfall;
        // The check is against the live list, so an index past the end loads nothing and returns
        // quietly; only applyBackoff's delayed reset starts a new round.
        if (bannerAdIndex >= waterfall.size()) {
            if (LOG_ENABLED) Log.d(TAG, "loadNextAd: No more ads in this round, index=" + bannerAdIndex);
            return;
        }
        // Post-increment: after the last of 3 entries is loaded, bannerAdIndex is 3, so the next
        // call loads nothing.
        BannerAdRequest request = waterfall.get(bannerAdIndex++);
        if (LOG_ENABLED) Log.d(TAG, "loadNextAd: type=" + adIdType + ", adId=" + request.adUnitId);
        bannerAd.loadAd(request);
    }

    /** Counts a failed round and starts a new one from the first entry after the backoff delay. */
    public void applyBackoff(int adIdType) {
        // incrementAndGet makes the first failed round count 1, which gives a shift of 0.
        int failures = bannerFailureCount.incrementAndGet();
        // With failures 1 the delay is 5000 << 0 = 5000 ms, with 2 it is 10000 and with 6 it is
        // 160000; with 7 it would be 320000, so the cap gives 300000. The shift is clamped at 16,
        // so the shifted long never overflows, however many rounds fail.
        long delayMs = Math.min(BACKOFF_BASE_MS << Math.min(failures - 1, 16), BACKOFF_MAX_MS);
        if (LOG_ENABLED) Log.d(TAG, "applyBackoff: failures=" + failures + ", retry in " + delayMs + "ms");
        // The index is reset inside the delayed task, not now, so a loadNextAd call during the
        // wait still finds the round exhausted and loads nothing.
        handler.postDelayed(() -> {
            bannerAdIndex = 0;
            loadNextAd(adIdType);
        }, delayMs);
    }
}
