package U4;

import V4.AdTypeNames;
import V4.BannerAdRequest;
import V4.DisplayCallback;
import V4.DisplayTimer;
import V4.LogUtil;
import V4.NativeAdListener;
import V4.NativeAdLoadedListener;
import V4.NativeBannerWrapper;
import V4.PendingAdWrapper;
import V4.StandardAdListener;
import V4.WaterfallHelper;

import android.app.Activity;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.shxysoft.gamesdk.admanager.admobwaterfalladapter.AdmobWaterfallAdManager;
import com.shxysoft.gamesdk.admanager.admobwaterfalladapter.NativeBannerView;
import com.shxysoft.gamesdk.core.ad.AdSdk;
import com.shxysoft.gamesdk.core.base.BaseSdk;
import com.shxysoft.gamesdk.core.firebase.FirebaseManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Manages banner ad display timing, lifecycle coordination, and pending ad caching.
 * <p>
 * This component operates in a hybrid mode alongside {@link WaterfallHelper}.
 * <ul>
 * <li>If {@link WaterfallHelper} is initialized, this class will trigger its ad loading cycles.</li>
 * <li>If {@link WaterfallHelper} is unavailable, it falls back to the legacy
 * {@link AdmobWaterfallAdManager#loadBannerAd()} behavior.</li>
 * </ul>
 * <p>
 * The component manages banner ad lifecycle, caching, and rotation to ensure smooth ad display
 * with configurable intervals and automatic refresh capabilities.
 */
public final class WaterfallBannerAd {

    private static final String TAG = "AdSdk-WaterFall-Banner";
    /** True if debug logs should be shown. */
    public static final boolean DEBUG_LOG_ENABLED = BaseSdk.isNeedShowLog();

    // Ad State Management
    private static final int AD_STATE_NONE = 1;
    /**
     * The state values only need to be distinct. Every path that drops the displayed ad resets
     * currentDisplayingAd to AD_STATE_NONE, and onAdLoadSuccess checks for NONE to decide whether
     * to show a newly loaded ad at once.
     */
    private static final int AD_STATE_NATIVE = 2;
    private static final int AD_STATE_STANDARD = 3;

    // --- Screen Displayed Ads ---
    public Activity activity = null;
    /**
     * The container used for banners.
     */
    public FrameLayout container = null;
    public int adIndex = 0;
    public float heightPx = 0;
    public float heightDp = 0;
    public AdSize adSize = null;
    /**
     * Defaults to 1 so that heightDp equals heightPx until a real density is set. A density of 0
     * would make every heightDp division yield infinity or NaN.
     */
    public float density = 1.0f;
    public float screenScale = 1.0f;
    public boolean paused = false;
    public AdView mAdView = null;
    public View nativeBannerView = null;
    public NativeAd nativeAd = null;
    /**
     * State Management - tracks currently displaying ad type.
     */
    public int currentDisplayingAd = AD_STATE_NONE;

    /**
     * State Management - tracks ad display timing and switching.
     * Indicates if banner is currently displayed.
     */
    public boolean isAdShowing = false;
    /**
     * Set only when an AdView has been handed over from a pending wrapper. restorePreviousAd and
     * handleShowBanner require it before they re-show mAdView.
     */
    public boolean mIsStandardAdShowing = false;

    /**
     * State Management - tracks ad caching and timer.
     */
    public NativeBannerWrapper nativeBannerLoadedWrapper = null;
    /**
     * Helper Coordination - determines whether to use WaterfallHelper (hybrid mode).
     */
    public WaterfallHelper bannerWaterfallHelper = null;
    /**
     * Concurrency Control - tracks if ad loading is in progress.
     */
    public boolean mIsLoading = false;
    /**
     * Concurrency Control - manages async ad load execution.
     */
    public final ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * Per-round pending ad caching - stores only the highest priority ad from current round.
     * New ads with same priority or lower are discarded immediately.
     * Ads with higher priority replace the old one.
     */
    public PendingAdWrapper pendingAdWrapper = null;
    /**
     * Flag to track if component is initialized.
     */
    public boolean isInitialized = false;
    /**
     * Smart display timing helper - schedules banner display checks.
     */
    public DisplayTimer displayTimer = null;

    public WaterfallBannerAd() {
        AdmobWaterfallAdManager.getInstance().BannerAdId();
    }

    /**
     * Callback for ad impression events.
     * Starts next loading cycle.
     *
     * @param adSource the source of the impression
     */
    public static void onAdImpression(WaterfallBannerAd instance, String adSource) {
        // Static entry point that receives the instance explicitly. It only advances loading and
        // never changes what is on screen.
        if (DEBUG_LOG_ENABLED) Log.d(TAG, "onAdImpressionTriggered: Triggering next loading cycle, adSource=" + adSource);
        // Start next loading cycle if WaterfallHelper is initialized
        if (instance.bannerWaterfallHelper != null) {
            // The value 4 is the type the log line below reports as the banner type. The same
            // value is passed to applyBackoff in onAdLoadFailure.
            instance.bannerWaterfallHelper.loadNextAd(4);
            if (DEBUG_LOG_ENABLED) Log.d(TAG, "onAdImpressionTriggered: Triggered WaterfallHelper.loadNextAd(ADID_TYPE_BANNER)");
        } else {
            // Fallback: directly load banner ad
            if (DEBUG_LOG_ENABLED) Log.d(TAG, "onAdImpressionTriggered: Falling back to legacy loading");
            AdmobWaterfallAdManager.getInstance().loadBannerAd();
        }
    }

    public void loadStandardBannerAd(BannerAdRequest wrapper) {
        // Reporting a failure instead of returning silently lets the waterfall move on to its next
        // ad or back off.
        if (activity == null) {
            Log.e(TAG, "loadStandardBannerAd: Activity is null");
            onAdLoadFailure(wrapper, "Activity is null");
            return;
        }

        // AdView construction and addView must happen on the UI thread, and callers may be on the
        // executor.
        activity.runOnUiThread(() -> createStandardAdView(wrapper));
    }

    public void renderNativeAd(DisplayCallback callBack) {
        // Destroy the previously shown native ad before taking a new one from
        // nativeBannerLoadedWrapper, or the old one is never released.
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }

        if (mAdView != null) {
            mAdView.setVisibility(View.GONE);
        }

        FirebaseManager.logAdEvent("ad_show_start", "Native");

        if (nativeBannerView == null) {
            // Relies on activity being non-null. showNativeBanner checks that before posting here.
            if (container == null) {
                container = activity.getWindow().getDecorView().getRootView().findViewById(android.R.id.content);
            }
            LayoutInflater inflater = activity.getLayoutInflater();
            View adContainerView = inflater.inflate(NativeBannerLayouts.LAYOUT, container, false);
            container.addView(adContainerView);
            nativeBannerView = adContainerView;
            // we are going to update the heightPx value after laying out
            heightPx = screenScale * 896.0f / 15.0f;
            heightDp = heightPx / density;
            // we later want to know the actual size of the native banner
            adContainerView.post(() -> {
                if (nativeBannerView != null) {
                    View heightView = nativeBannerView.findViewById(NativeBannerIds.HEIGHT_VIEW);
                    heightPx = heightView.getHeight();
                    heightDp = heightPx / density;
                } else {
                    // possibly destroyed whilst we're waiting
                    heightPx = 0;
                    heightDp = 0;
                }
            });
        } else {
            nativeBannerView.setVisibility(View.VISIBLE);
            // set the correct height for the native ad
            View heightView = nativeBannerView.findViewById(NativeBannerIds.HEIGHT_VIEW);
            heightPx = heightView.getHeight();
            heightDp = heightPx / density;
        }


        if (nativeBannerView != null) {
            NativeBannerView nativeAdView = nativeBannerView.findViewById(NativeBannerIds.BANNER_VIEW);

            // The view was already made visible above, but without a loaded ad it stays empty and
            // no callback fires.
            if (nativeBannerLoadedWrapper == null) {
                Log.e(TAG, "displayNativeAd: nativeBannerLoadedWrapper is null!");
                return;
            }

            nativeAd = nativeBannerLoadedWrapper.nativeAd;
            nativeAdView.setNativeAd(nativeAd);
            if (DEBUG_LOG_ENABLED) Log.d(TAG, "displayNativeAd: Native banner shown, adUnitName=" + nativeBannerLoadedWrapper.adUnitName);
            // The cached ad is consumed here so the same NativeAd is never handed to a view twice.
            // Ownership moves to the nativeAd field.
            nativeBannerLoadedWrapper = null;

            // Only the path that actually attached an ad marks the native state. The callback
            // below still fires even if nativeBannerView stayed null.
            currentDisplayingAd = AD_STATE_NATIVE;
        }

        if (callBack != null) {
            callBack.onDisplayed();
        }
    }

    /**
     * Removes the currently displaying native ad from the view hierarchy.
     * <p>
     * Thread Safety: Must be called on UI thread.
     */
    public void removeNativeAd() {
        if (DEBUG_LOG_ENABLED) Log.d(TAG, "removeNativeAd: Removing native ad");
        if (nativeBannerView != null && container != null) {
            // Requires a container as well. If container is null, nativeBannerView is kept and
            // only the ads are destroyed.
            container.removeView(nativeBannerView);
            nativeBannerView = null;
        }

        if (nativeBannerLoadedWrapper != null) {
            if (nativeBannerLoadedWrapper.nativeAd != null) {
                nativeBannerLoadedWrapper.nativeAd.destroy();
                nativeBannerLoadedWrapper.nativeAd = null;
            }
            nativeBannerLoadedWrapper = null;
        }

        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        // A zero height means no banner space is occupied.
        heightPx = heightDp = 0;
    }

    /**
     * Pauses banner ad switching and hides current ad.
     * <p>
     * Thread Safety: Automatically marshals to main thread.
     */
    public void pause() {
        // All view and timer work runs on the main thread. Off-thread calls re-enter through
        // runOnMainThread and return.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnMainThread(this::pause);
            return;
        }

        if (DEBUG_LOG_ENABLED) Log.d(TAG, "onPause: Called, isAdShowing=" + isAdShowing + ", currentDisplayingAd=" + AdTypeNames.nameOf(currentDisplayingAd));

        // Pause lifecycle state
        paused = true;

        // Stop timer when paused
        if (displayTimer != null) {
            if (DisplayTimer.LOG_ENABLED) Log.d("AdSdk-BannerDispTimer", "stop: Stopping display timer");
            // Clearing running and removing the pending tick both matter. Without running = false,
            // startAdSwitchChecker would treat the timer as active and skip rescheduling.
            displayTimer.running = false;
            Runnable tick = displayTimer.tickRunnable;
            if (tick != null) {
                displayTimer.handler.removeCallbacks(tick);
                displayTimer.tickRunnable = null;
            }
        }
        if (DEBUG_LOG_ENABLED) Log.d(TAG, "stopAdSwitchChecker: Stopped");

        // Hide current ad but don't destroy it (we'll restore it in onResume)
        hiddenCurrentAd();

        // Reset loading flag to allow resuming
        mIsLoading = false;

        if (DEBUG_LOG_ENABLED)
            Log.d(TAG, "onPause: Completed - timer stopped, ad hidden (not destroyed)");
    }

    /**
     * Resumes banner ad switching and restores previous ad if applicable.
     * <p>
     * Thread Safety: Automatically marshals to main thread.
     */
    public void resume() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnMainThread(this::resume);
            return;
        }

        if (DEBUG_LOG_ENABLED) Log.d(TAG, "onResume: Called, wasShowing=" + isAdShowing + ", wasPaused=" + paused + ", currentDisplayingAd=" + AdTypeNames.nameOf(currentDisplayingAd));

        // Makes resume a no-op unless pause ran first, so repeated resume calls do not restart
        // timers or loads.
        if (!paused) {
            // Already resumed
            if (DEBUG_LOG_ENABLED) Log.d(TAG, "onResume: Not paused, skipping");
            return;
        }

        paused = false;
        mIsLoading = false;

        // isAdShowing holds the caller's last requested visibility. showBannerAd records it even
        // while paused, so a hide requested during pause keeps the banner hidden here.
        boolean wasShowing = isAdShowing;

        if (wasShowing) {
            // Was showing - restore the hidden ad if possible
            if (DEBUG_LOG_ENABLED)
                Log.d(TAG, "onResume: Was visible, attempting to restore previous ad");
            boolean adRestored = restorePreviousAd();

            // restart timer for future displays
            if (displayTimer != null) {
                boolean timerLog = DisplayTimer.LOG_ENABLED;
                if (timerLog) Log.d("AdSdk-BannerDispTimer", "restart: Restarting display timer");
                if (timerLog) Log.d("AdSdk-BannerDispTimer", "stop: Stopping display timer");
                // Stopping first forces running to false, so the start check below always
                // schedules a fresh tick instead of keeping a stale one.
                displayTimer.running = false;
                Runnable tick = displayTimer.tickRunnable;
                if (tick != null) {
                    displayTimer.handler.removeCallbacks(tick);
                    displayTimer.tickRunnable = null;
                }
                if (timerLog) Log.d("AdSdk-BannerDispTimer", "start: Starting display timer with interval " + displayTimer.intervalMs + "ms");
                if (displayTimer.running) {
                    if (timerLog) Log.d("AdSdk-BannerDispTimer", "start: Timer already running, skipping");
                } else {
                    displayTimer.running = true;
                    displayTimer.scheduleNext();
                }
                if (DEBUG_LOG_ENABLED) Log.d(TAG, "onResume: Display timer restarted");
            }

            if (!adRestored) {
                // No previous ad to restore - start new loading cycle
                if (DEBUG_LOG_ENABLED) Log.d(TAG, "onResume: No previous ad to restore, starting new load cycle");
                // showBannerAd is safe to call here because paused has already been cleared above.
                showBannerAd(true);
            }
        } else {
            // Was hidden - don't restart timer
            if (DEBUG_LOG_ENABLED) Log.d(TAG, "onResume: Was hidden, not restarting timer");
        }

        if (DEBUG_LOG_ENABLED) Log.d(TAG, "onResume: Completed");
    }

    /**
     * Handles banner display timer firing.
     * Displays pending banner if available, or the cached native banner.
     * Skips if ads are paused or not showing.
     */
    public void onTimerFired() {
        if (DEBUG_LOG_ENABLED) Log.d(TAG, "onTimerFired: Display timer fired");
        // Skip if paused or not showing
        if (paused || !isAdShowing) {
            if (DEBUG_LOG_ENABLED) Log.d(TAG, "onTimerFired: Skipping - paused=" + paused + ", showing=" + isAdShowing);
            return;
        }
        // Check if pending wrapper exists
        if (pendingAdWrapper != null) {
            if (DEBUG_LOG_ENABLED) LogUtil.logValue(new StringBuilder("onTimerFired: Displaying pending banner wrapper, priority="), pendingAdWrapper.priority, TAG);
            displayPendingBanner();
        } else if (nativeBannerLoadedWrapper != null) {
            // Fallback to legacy behavior
            if (DEBUG_LOG_ENABLED) Log.d(TAG, "onTimerFired: Displaying native banner (legacy)");
            // AdSdk.onBannerAdShown runs on the single-thread executor, not on the UI thread.
            showNativeBanner(() -> executorService.submit(() -> {
                AdSdk.onBannerAdShown();
            }));
        } else {
            // No pending ads - keep current ad displayed, don't start new load cycle
            if (DEBUG_LOG_ENABLED) Log.d(TAG, "onTimerFired: No pending ads, retaining current ad");
        }
    }

    /**
     * Restores a previously hidden ad from pause.
     * <p>
     * Thread Safety: Must be called on UI thread.
     *
     * @return true if an ad was restored, false otherwise
     */
    public boolean restorePreviousAd() {
        if (activity == null) return false;
        // Order of preference: un-hide the ad that pause only hid, then a pending wrapper, then
        // the legacy native cache.
        if (currentDisplayingAd == AD_STATE_NATIVE) {
            if (nativeBannerView != null && nativeAd != null) {
                if (DEBUG_LOG_ENABLED) Log.d(TAG, "restorePreviousAd: Restoring native banner ad");
                // Returns true as soon as the visibility change is posted. It does not wait for it
                // to run.
                activity.runOnUiThread(() -> nativeBannerView.setVisibility(View.VISIBLE));
                return true;
            }
        } else if (currentDisplayingAd == AD_STATE_STANDARD) {
            if (mAdView != null && mIsStandardAdShowing) {
                if (DEBUG_LOG_ENABLED) Log.d(TAG, "restorePreviousAd: Restoring standard banner ad");
                activity.runOnUiThread(() -> mAdView.setVisibility(View.VISIBLE));
                return true;
            }
        }
        // Check if we have a pending wrapper (with new ad)
        if (pendingAdWrapper != null) {
            if (DEBUG_LOG_ENABLED)
                Log.d(TAG, "restorePreviousAd: Found pending banner wrapper, will display it");
            displayPendingBanner();
            return true;
        }

        // Check if we have a cached native banner (fallback)
        if (nativeBannerLoadedWrapper != null) {
            if (DEBUG_LOG_ENABLED)
                Log.d(TAG, "restorePreviousAd: Found native banner wrapper (legacy), will display it");
            showNativeBanner(() -> executorService.submit(() -> {
                AdSdk.onBannerAdShown();
            }));
            return true;
        }
        if (DEBUG_LOG_ENABLED) Log.d(TAG, "restorePreviousAd: No previous ad to restore");
        return false;
    }

    /**
     * Releases all resources and destroys all cached ads.
     * <p>
     * Thread Safety: Automatically marshals to main thread.
     */
    public void remove() {
        // remove may be called from any thread. Cleanup always runs on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnMainThread(this::remove);
            return;

        }
        if (DEBUG_LOG_ENABLED)
            Log.d(TAG, "remove: Starting cleanup - destroying all ads and releasing resources");
        // Stop timer
        if (displayTimer != null) {
            if (DisplayTimer.LOG_ENABLED) Log.d("AdSdk-BannerDispTimer", "stop: Stopping display timer");
            displayTimer.running = false;
            Runnable tick = displayTimer.tickRunnable;
            if (tick != null) {
                displayTimer.handler.removeCallbacks(tick);
                displayTimer.tickRunnable = null;
            }
        }
        if (DEBUG_LOG_ENABLED) Log.d(TAG, "stopAdSwitchChecker: Stopped");
        // Clean up timer
        if (displayTimer != null) {
            boolean timerLog = DisplayTimer.LOG_ENABLED;
            if (timerLog) Log.d("AdSdk-BannerDispTimer", "release: Releasing timer resources");
            if (timerLog) Log.d("AdSdk-BannerDispTimer", "stop: Stopping display timer");
            displayTimer.running = false;
            Runnable tick = displayTimer.tickRunnable;
            if (tick != null) {
                displayTimer.handler.removeCallbacks(tick);
                displayTimer.tickRunnable = null;
            }
            // Dropping the callback detaches onTimerFired, so a tick already in flight cannot
            // reach this instance after removal.
            displayTimer.callback = null;
            if (DEBUG_LOG_ENABLED) Log.d(TAG, "remove: Released display timer");
        }

        // Destroy pending wrapper
        if (pendingAdWrapper != null) {
            // Extract references before clearing
            NativeAd nativeAd = pendingAdWrapper.nativeAd;

            // Only the field matching adType is used for destruction. Type 4 carries a NativeAd
            // and type 5 carries an AdView, as built in onAdLoadSuccess.
            AdView adView = pendingAdWrapper.adView;
            int adType = pendingAdWrapper.adType;

            // Clear references first (prevents double-destroy)
            pendingAdWrapper = null;

            // Destroy based on type
            if (adType == 4) {
                destroyNativeAd(nativeAd);
            } else if (adType == 5) {
                removeAndDestroyAdView(adView);
            }

            if (DEBUG_LOG_ENABLED) Log.d(TAG, "remove: Cleared pending banner wrapper");
        }
        // Clean up native banner ad
        removeNativeAdAsync();
        // Clean up standard banner ad
        destroyStandardAdView();

        // Reset state
        isAdShowing = false;
        // This is set immediately, while the native and standard cleanup above are still only
        // posted to the UI thread.
        currentDisplayingAd = AD_STATE_NONE;
        mIsLoading = false;
        mIsStandardAdShowing = false;
        paused = false;
        // Clearing isInitialized lets a later initDisplayTimer call build a new timer.
        isInitialized = false;

        if (DEBUG_LOG_ENABLED)
            Log.d(TAG, "remove: Cleanup completed - all resources released");
    }

    /**
     * Destroys the standard ad view and releases resources.
     * <p>
     * Thread Safety: Marshals to UI thread.
     */
    public void destroyStandardAdView() {
        if (activity != null) {
            activity.runOnUiThread(() -> {
                // The null check runs on the UI thread when the runnable executes, not when it is
                // posted.
                if (mAdView != null) {
                    if (container != null) {
                        container.removeView(mAdView);
                    }
                    mAdView.destroy();
                    mAdView = null;
                    mIsStandardAdShowing = false;
                    heightPx = heightDp = 0;
                }
            });
            // The state is reset before the posted destruction runs. Code that checks the state
            // right after this call sees NONE.
            currentDisplayingAd = AD_STATE_NONE;
        }
    }

    /**
     * Removes native ad asynchronously on UI thread.
     */
    public void removeNativeAdAsync() {
        if (activity != null) {
            activity.runOnUiThread(this::removeNativeAd);
            currentDisplayingAd = AD_STATE_NONE;
        }
    }

    /**
     * Start ad switch checker to periodically check for pending banner wrappers
     * and display them if available.
     */
    public void startAdSwitchChecker() {
        if (DEBUG_LOG_ENABLED) Log.d(TAG, "startAdSwitchChecker: Starting display timer");
        if (displayTimer != null) {
            boolean timerLog = DisplayTimer.LOG_ENABLED;
            if (timerLog) Log.d("AdSdk-BannerDispTimer", "start: Starting display timer with interval " + displayTimer.intervalMs + "ms");
            // Calling this repeatedly is harmless. A running timer is left as is, so ticks are not
            // doubled.
            if (displayTimer.running) {
                if (timerLog) Log.d("AdSdk-BannerDispTimer", "start: Timer already running, skipping");
            } else {
                displayTimer.running = true;
                displayTimer.scheduleNext();
            }
        }
    }

    /**
     * Starts a new loading cycle for banner ads.
     * <p>
     * If WaterfallHelper is initialized, delegates to it for coordinated loading.
     * Otherwise, falls back to direct AdmobWaterfallAdManager loading.
     */
    public void startNextLoadingCycle() {
        if (DEBUG_LOG_ENABLED) Log.d(TAG, "startNextLoadingCycle: Starting next loading cycle via WaterfallHelper");
        // Only the helper path passes through applyBackoff on round failure. The legacy path loads
        // directly with no backoff.
        if (bannerWaterfallHelper != null) {
            // Delegate to WaterfallHelper for coordinated loading
            bannerWaterfallHelper.loadNextAd(4);
            if (DEBUG_LOG_ENABLED) Log.d(TAG, "startNextLoadingCycle: Triggered WaterfallHelper.loadNextAd(ADID_TYPE_BANNER)");
        } else {
            // Fallback: directly load banner ad
            if (DEBUG_LOG_ENABLED) Log.d(TAG, "startNextLoadingCycle: Falling back to legacy loading via AdmobWaterfallAdManager");
            AdmobWaterfallAdManager.getInstance().loadBannerAd();
        }
    }

    public void displayPendingBanner() {
        // Ensure this runs on main thread
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Both pendingAdWrapper and the views are read and written here, so this must run on
            // the main thread.
            runOnMainThread(this::displayPendingBanner);
            return;
        }

        PendingAdWrapper wrapper = pendingAdWrapper;
        if (wrapper == null) return;

        if (wrapper.adType == 4 && wrapper.nativeAd != null) {
            // remove the standard ad that's being displayed
            if (mAdView != null && currentDisplayingAd == AD_STATE_STANDARD) {
                container.removeView(mAdView);
                mAdView.destroy();
                mAdView = null;
            }
            // The native ad is moved into the legacy cache because showNativeBanner and
            // renderNativeAd only read nativeBannerLoadedWrapper. An ad still cached there is
            // destroyed first, or it is never released.
            if (nativeBannerLoadedWrapper != null) destroyNativeAd(nativeBannerLoadedWrapper.nativeAd);
            nativeBannerLoadedWrapper = new NativeBannerWrapper(wrapper.nativeAd, "");
            pendingAdWrapper = null;
            showNativeBanner(() -> executorService.submit(() -> {
                if (DEBUG_LOG_ENABLED) Log.d(TAG, "displayPendingBannerWrapper: Native banner displayed");
                AdSdk.onBannerAdShown();
            }));
        } else if (wrapper.adType == 5 && wrapper.adView != null) {
            // Skips destroying the view when the pending AdView is the same instance already
            // stored in mAdView.
            if (mAdView != null && mAdView != wrapper.adView) {
                container.removeView(mAdView);
                mAdView.destroy();
            }
            mAdView = wrapper.adView;
            mIsStandardAdShowing = true;

            // Cleared before display, so a timer tick that arrives in the meantime cannot show the
            // same wrapper again.
            pendingAdWrapper = null;
            displayStandardBanner(() -> {
                // Requires adSize to be set before a standard banner is displayed. The height is
                // set on the UI thread, so a later removal or native display is not overwritten.
                heightPx = adSize.getHeightInPixels(activity);
                heightDp = heightPx / density;
                executorService.submit(() -> {
                    if (DEBUG_LOG_ENABLED) Log.d(TAG, "displayPendingBannerWrapper: Standard banner displayed");
                    AdSdk.onBannerAdShown();
                });
            });
        }
    }

    public void loadNativeAd(BannerAdRequest wrapper) {
        // Set before the request so that concurrent show paths do not start another load cycle.
        mIsLoading = true;

        NativeAdLoadedListener nativeAdLoadedListener = new NativeAdLoadedListener(this);
        nativeAdLoadedListener.adUnitId = wrapper.adUnitId;
        nativeAdLoadedListener.request = wrapper;

        NativeAdListener adListener = new NativeAdListener(this);
        adListener.request = wrapper;

        // The listeners carry the request so their callbacks can report the adIndex and priority
        // back through onAdLoadSuccess or onAdLoadFailure.
        AdLoader adLoader = new AdLoader.Builder(activity, wrapper.adUnitId).forNativeAd(nativeAdLoadedListener).withAdListener(adListener).withNativeAdOptions(new NativeAdOptions.Builder().build()).build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Handles ad load failure for banner ads.
     */
    public void onAdLoadFailure(BannerAdRequest wrapper, String errorMessage) {
        if (DEBUG_LOG_ENABLED) {
            Log.d(TAG, "onAdLoadFailure: Ad load failed, adId=" + wrapper.adUnitId + ", error=" + errorMessage);
        }

        // Check if all banner ads have failed in this round
        if (bannerWaterfallHelper != null) {
            // adIndex at or beyond bannerAdCount means the round's last entry failed. For example,
            // with 3 ads, a failure at index 3 triggers backoff instead of another load.
            if (wrapper.adIndex >= bannerWaterfallHelper.bannerAdCount) {
                // This was the last ad in the round - apply exponential backoff and restart
                if (DEBUG_LOG_ENABLED) Log.d(TAG, "onAdLoadFailure: All banner ads failed in this round, applying exponential backoff");
                bannerWaterfallHelper.applyBackoff(4);
            } else {
                // More ads to load - move to next
                bannerWaterfallHelper.loadNextAd(4);
            }
        }
    }

    public void displayStandardBanner(DisplayCallback mDisplayCallback) {

        if (DEBUG_LOG_ENABLED) Log.d(TAG, "displayBannerAd: Starting display");

        if (activity == null) {
            Log.e(TAG, "displayBannerAd: Activity is null");
            return;
        }

        // In ad-removal mode nothing is displayed, and mAdView is left as it is.
        boolean videoRemoveAd = AdmobWaterfallAdManager.getInstance().getRemoveAdMode();
        if (videoRemoveAd) {
            Log.d(TAG, "displayBannerAd: Ad removal mode active!");
            return;
        }

        if (mAdView == null) {
            Log.e(TAG, "displayBannerAd: mAdView is destroyed.");
            // A display request with no AdView is treated as a miss and advances the waterfall.
            if (bannerWaterfallHelper != null) bannerWaterfallHelper.loadNextAd(4);
            return;
        }

        activity.runOnUiThread(() -> {
            // This logic safely handles the transition from the Native ad

            if (nativeAd != null) {
                nativeAd.destroy();
                nativeAd = null;
            }

            if (nativeBannerView != null) {
                nativeBannerView.setVisibility(View.GONE);
            }

            // Only a GONE view is switched to visible. A view hidden with INVISIBLE stays hidden.
            if (mAdView != null && mAdView.getVisibility() == View.GONE) {
                mAdView.setVisibility(View.VISIBLE);
            }

            // The state is set inside the UI runnable. Until it runs, currentDisplayingAd still
            // reports the previous type.
            currentDisplayingAd = AD_STATE_STANDARD;


            if (mDisplayCallback != null) {
                mDisplayCallback.onDisplayed();
            }
        });
    }

    /**
     * Safely destroys a native ad on the main thread.
     */
    public void destroyNativeAd(NativeAd nativeAd) {
        if (nativeAd == null) {
            return;
        }

        runOnMainThread(() -> {
            try {
                // Destruction errors are logged rather than thrown, so one failing ad cannot abort
                // the rest of a cleanup sequence.
                nativeAd.destroy();
            } catch (Exception e) {
                Log.w(TAG, "destroyNativeAdSafely: Failed to destroy native ad", e);
            }
        });
    }

    /**
     * Runs a runnable on the main thread.
     *
     * @param runnable the runnable to execute on main thread
     */
    public void runOnMainThread(Runnable runnable) {
        if (runnable == null) return;

        // On the main thread the runnable executes synchronously before this method returns.
        // Otherwise it is queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else if (activity != null) {
            activity.runOnUiThread(runnable);
        } else {
            // With no activity, off-thread work is dropped, not deferred.
            Log.e(TAG, "runOnMainThread: Activity is null.");
        }
    }

    public void handleShowBanner() {
        // Display pending banner wrapper if available
        if (pendingAdWrapper != null) {
            if (DEBUG_LOG_ENABLED) LogUtil.logValue(new StringBuilder("handleShowBanner: Displaying pending banner wrapper with priority "), pendingAdWrapper.priority, TAG);
            displayPendingBanner();
            // The checker is started even when the pending wrapper then fails to display, so later
            // wrappers still get shown.
            startAdSwitchChecker(); // Start checker for next pending wrapper
        } else if (nativeBannerLoadedWrapper != null) {
            // Display cached native banner if available (legacy fallback)
            if (DEBUG_LOG_ENABLED) Log.d(TAG, "handleShowBanner: Showing native banner (legacy).");
            showNativeBanner(() -> {
                // Started on the UI thread, so a later pause or hide stops it.
                startAdSwitchChecker(); // Start checker for next pending wrapper
                executorService.submit(() -> {
                    AdSdk.onBannerAdShown();
                    // Start next loading cycle when we display a cached ad
                    if (!mIsLoading) startNextLoadingCycle();
                });
            });
        } else if (mAdView != null && mIsStandardAdShowing) {
            // Display cached standard banner if available
            if (DEBUG_LOG_ENABLED) Log.d(TAG, "handleShowBanner: Showing banner (legacy).");
            displayStandardBanner(() -> {
                // The height comes from adSize because the AdView has fixed layout params of that
                // size. Height and timer are set on the UI thread, so a later removal, native
                // display or pause is not undone.
                heightPx = adSize.getHeightInPixels(activity);
                heightDp = heightPx / density;
                startAdSwitchChecker(); // Start checker for next pending wrapper
                executorService.submit(() -> {
                    AdSdk.onBannerAdShown();
                    // Start next loading cycle when we display a cached ad
                    if (!mIsLoading) startNextLoadingCycle();
                });
            });
        } else {
            // No cached ad available
            if (DEBUG_LOG_ENABLED) Log.d(TAG, "handleShowBanner: No cached ad available, starting load cycle");
            // Fire No_Banner_Ad Firebase event before loading
            if (DEBUG_LOG_ENABLED) Log.d(TAG, "trackNoBannerAdEvent: No cached banner ad available, logging No_Banner_Ad event");
            // Logged each time a show request finds nothing cached, including repeated requests.
            FirebaseManager.logAdEvent("No_Banner_Ad", "banner");
            if (!mIsLoading) startNextLoadingCycle();
            startAdSwitchChecker(); // Start checker for next pending wrapper

        }
    }

    /**
     * Creates and configures a new standard AdView.
     * <p>
     * This method must be called on the main thread.
     */
    public void createStandardAdView(BannerAdRequest wrapper) {

        AdView adView = new AdView(activity);
        adView.setAdUnitId(wrapper.adUnitId);
        // adSize must be set before loading. It also provides the width and height of the layout
        // params below.
        adView.setAdSize(adSize);

        int width = adSize.getWidthInPixels(activity);
        int height = adSize.getHeightInPixels(activity);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);

        // The banner is anchored at the bottom centre of the content container.
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        adView.setLayoutParams(params);

        StandardAdListener standardAdListener = new StandardAdListener(this);
        standardAdListener.request = wrapper;
        standardAdListener.adView = adView;

        adView.setAdListener(standardAdListener);

        if (this.container == null)
            this.container = activity.getWindow().getDecorView().getRootView().findViewById(android.R.id.content);
        this.container.addView(adView);
        // The view is added hidden so it can load in place. displayStandardBanner makes it visible
        // only when it is chosen for display.
        adView.setVisibility(View.GONE);
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Handles successful ad load for banner ads with priority evaluation.
     */
    public void onAdLoadSuccess(BannerAdRequest wrapper, Object adObject, int adType) {
        // Load callbacks may arrive on any thread. The priority comparison and the swap of
        // pendingAdWrapper are kept on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnMainThread(() -> onAdLoadSuccess(wrapper, adObject, adType));
            return;
        }

        if (DEBUG_LOG_ENABLED) Log.d(TAG, "onAdLoadSuccess: Ad loaded, type=" + adType + ", adId=" + wrapper.adUnitId);

        // Priority of the loaded ad
        int priority = wrapper.priority;
        // Higher numbers win. With a pending priority of 3, a new ad of 3 or lower is destroyed,
        // while 5 replaces it and the old ad is destroyed.
        int currentWrapperPriority = (pendingAdWrapper != null) ? pendingAdWrapper.priority : -1;

        PendingAdWrapper newWrapper = null;

        // An adType that does not match its object leaves newWrapper null. The ad is then neither
        // cached nor destroyed.
        if (adType == 4 && adObject instanceof NativeAd) {
            newWrapper = new PendingAdWrapper((NativeAd) adObject, wrapper.adIndex, priority, adType);
        } else if (adType == 5 && adObject instanceof AdView) {
            newWrapper = new PendingAdWrapper((AdView) adObject, wrapper.adIndex, priority, adType);
        }

        if (newWrapper != null) {
            if (pendingAdWrapper != null && priority <= currentWrapperPriority) {
                // Current wrapper has equal or higher priority - discard new wrapper
                if (DEBUG_LOG_ENABLED) Log.d(TAG, "onAdLoadSuccess: Discarding lower priority ad (current=" + currentWrapperPriority + ", new=" + priority + ")");
                // Destroy ad object to prevent leaks
                if (adType == 4 && adObject instanceof NativeAd) {
                    destroyNativeAd((NativeAd) adObject);
                } else if (adType == 5 && adObject instanceof AdView) {
                    removeAndDestroyAdView((AdView) adObject);
                }
            } else {
                if (pendingAdWrapper != null) {
                    if (DEBUG_LOG_ENABLED) Log.d(TAG, "onAdLoadSuccess: Replacing lower priority ad (old=" + currentWrapperPriority + ", new=" + priority + ")");
                    // Destroy and clear old wrapper before replacing to prevent leaks
                    PendingAdWrapper oldWrapper = pendingAdWrapper;
                    // The field is cleared before destroying, so the old ad cannot be displayed
                    // while the destroy is posted.
                    pendingAdWrapper = null;  // Clear reference first

                    if (oldWrapper != null) {
                        if (oldWrapper.adType == 4) {
                            destroyNativeAd(oldWrapper.nativeAd);
                        } else if (oldWrapper.adType == 5) {
                            removeAndDestroyAdView(oldWrapper.adView);
                        }
                    }
                }
                pendingAdWrapper = newWrapper;
                if (DEBUG_LOG_ENABLED) Log.d(TAG, "onAdLoadSuccess: Cached new ad with priority=" + priority);
            }
        }

        // Reset consecutive failure count - ad is loaded
        if (bannerWaterfallHelper != null) {
            // Any successful load resets the round, even if the ad was discarded as lower
            // priority.
            bannerWaterfallHelper.bannerAdIndex = 0;
            bannerWaterfallHelper.bannerFailureCount.set(0);
            if (WaterfallHelper.LOG_ENABLED) Log.d("AdSdk-WaterFall-Helper", "resetBannerAdIndex: Banner ad index reset to 0, failures reset to 0");
        }

        // If the banner should be visible but nothing is displayed, display it now
        if (isAdShowing && currentDisplayingAd == AD_STATE_NONE) {
            showBannerAd(true);
        }
    }

    public void showNativeBanner(DisplayCallback mDisplayCallback) {

        if (DEBUG_LOG_ENABLED) Log.d(TAG, "displayNativeAd: Starting display");
        if (activity == null) {
            Log.e(TAG, "displayNativeAd: Activity is null");
            return;
        }

        boolean videoRemoveAd = AdmobWaterfallAdManager.getInstance().getRemoveAdMode();
        if (videoRemoveAd) {
            Log.d(TAG, "displayNativeAd: Ad removal mode active!");
            return;
        }

        if (nativeBannerLoadedWrapper == null) {
            if (DEBUG_LOG_ENABLED)
                Log.d(TAG, "displayNativeAd: NativeAd is not ready!");
            // With nothing cached, a show attempt turns into a load request unless one is already
            // running.
            if (!mIsLoading) startNextLoadingCycle();
            return;
        }

        // Rendering touches views, so it is posted to the UI thread. The callback runs there too
        // and hands its work to the executor.
        activity.runOnUiThread(() -> renderNativeAd(mDisplayCallback));
    }

    /**
     * Safely removes and destroys an ad view on the main thread.
     */
    public void removeAndDestroyAdView(AdView adView) {
        if (adView == null) {
            return;
        }

        // Removing the view before destroying it keeps a destroyed AdView out of the layout. The
        // separate try blocks make sure destroy still runs if the removal throws.
        runOnMainThread(() -> {
            try {
                // Remove from hierarchy first
                if (container != null) {
                    container.removeView(adView);
                }
            } catch (Exception e) {
                Log.w(TAG, "removeAndDestroyAdViewSafely: Failed to remove ad view", e);
            }

            try {
                // Then destroy to free resources
                adView.destroy();
            } catch (Exception e) {
                Log.w(TAG, "removeAndDestroyAdViewSafely: Failed to destroy ad view", e);
            }
        });
    }

    /**
     * Hides the currently displayed banner ad without destroying it.
     */
    public void hiddenCurrentAd() {
        // Hiding keeps the ad objects and currentDisplayingAd, so restorePreviousAd can re-show
        // the same ad after pause.
        if (activity != null) {
            activity.runOnUiThread(() -> {
                if (DEBUG_LOG_ENABLED) Log.d(TAG, "hiddenCurrentAd: Hiding current ad, destroyAd=false");

                // Hide based on current display state
                if (currentDisplayingAd == AD_STATE_NATIVE) {
                    if (nativeBannerView != null) {
                        nativeBannerView.setVisibility(View.GONE);
                    }
                } else if (currentDisplayingAd == AD_STATE_STANDARD) {
                    if (mAdView != null) {
                        mAdView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    public void loadAd(BannerAdRequest wrapper) {
        if (activity == null) {
            Log.e(TAG, "load: WaterfallBannerAdLib is not initialized.");
            return;
        }

        boolean videoRemoveAd = AdmobWaterfallAdManager.getInstance().getRemoveAdMode();
        if (videoRemoveAd) {
            Log.d(TAG, "load: Ad removal mode active!");
            return;
        }

        // Returning here reports no failure, so the waterfall is not advanced while paused.
        if (paused) {
            if (DEBUG_LOG_ENABLED) Log.d(TAG, "load: WaterfallBannerAdLib is paused.");
            // We could theoretically load while paused, but better to wait
            return;
        }
        if (wrapper.adType == 4) {
            if (DEBUG_LOG_ENABLED) {
                LogUtil.logValue(new StringBuilder("Starting to load Banner Native Ad. Ad index: "), wrapper.adIndex, TAG);
            }

            // Only one legacy native ad is cached at a time. A load request is dropped while one
            // is waiting.
            if (nativeBannerLoadedWrapper != null) {
                Log.d(TAG, "load: Native Banner Ad already loaded. Skipping.");
                return;
            }

            // Native loads are started from the executor, while standard loads go through the UI
            // thread because they build an AdView.
            executorService.submit(() -> loadNativeAd(wrapper));
        } else if (wrapper.adType == 5) {
            if (DEBUG_LOG_ENABLED) {
                LogUtil.logValue(new StringBuilder("Starting to load Standard Banner Ad. Ad index: "), wrapper.adIndex, TAG);
            }
            loadStandardBannerAd(wrapper);
        } else {
            LogUtil.logValue(new StringBuilder("load: Unsupported Ad Type: "), wrapper.adType, TAG);
        }
    }

    public void showBannerAd(boolean isVisible) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnMainThread(() -> showBannerAd(isVisible));
            return;
        }

        Log.d(TAG, "showBannerAd: isVisible=" + isVisible);

        if (activity == null) {
            Log.e(TAG, "showBannerAd: WaterfallBannerAdLib is not initialized.");
            return;
        }

        // The requested visibility is recorded before the removal-mode and pause checks, so resume
        // and onAdLoadSuccess act on it later.
        this.isAdShowing = isVisible;

        boolean videoRemoveAd = AdmobWaterfallAdManager.getInstance().getRemoveAdMode();
        if (videoRemoveAd) {
            Log.d(TAG, "showBannerAd: Ad removal mode active!");
            return;
        }

        if (paused) {
            Log.d(TAG, "showBannerAd: Ads are paused.");
            return;
        }

        if (this.container == null)
            this.container = activity.getWindow().getDecorView().getRootView().findViewById(android.R.id.content);

        if (!isVisible) {
            if (DEBUG_LOG_ENABLED) Log.d(TAG, "handleHideBanner: Hiding banner and stopping timer");

            // Hide current ad but don't destroy it (keep it cached for quick re-display)
            hiddenCurrentAd();

            // Stop timer when hiding
            if (displayTimer != null) {
                if (DisplayTimer.LOG_ENABLED) Log.d("AdSdk-BannerDispTimer", "stop: Stopping display timer");
                displayTimer.running = false;
                Runnable tick = displayTimer.tickRunnable;
                if (tick != null) {
                    displayTimer.handler.removeCallbacks(tick);
                    displayTimer.tickRunnable = null;
                }
            }
            if (DEBUG_LOG_ENABLED) Log.d(TAG, "stopAdSwitchChecker: Stopped");

        } else {
            handleShowBanner();

        }
    }

    /**
     * Initializes the display timer with interval from Firebase.
     * Idempotent - safe to call multiple times.
     */
    public void initDisplayTimer() {
        if (isInitialized) return;
        // A missing or non-positive remote value falls back to 30000 ms, which is one tick every
        // 30 s.
        int intervalMs = FirebaseManager.getIntRemoteConfig("BannerDisplayIntervalMs");
        if (intervalMs <= 0) {
            intervalMs = 30000; // Default 30 seconds
        }
        displayTimer = new DisplayTimer(intervalMs);
        // The timer calls back into onTimerFired. remove() clears this callback again.
        displayTimer.callback = this::onTimerFired;
        isInitialized = true;
        if (DEBUG_LOG_ENABLED) Log.d(TAG, "initNewComponents: Display timer initialized with interval " + intervalMs + "ms");
    }

}
