/*
 * JUnit tests under Robolectric that drive the banner as a game would. Each test builds a fresh
 * activity and banner, resets the shared manager singleton and the Firebase state, and picks its
 * own waterfall. Loads answer later on the main looper, so every action is followed by settle or
 * idleFor before the asserts. Backoff and display timings are checked by advancing the looper
 * clock by exact milliseconds.
 */
package U4;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.shxysoft.gamesdk.admanager.admobwaterfalladapter.AdmobWaterfallAdManager;
import com.shxysoft.gamesdk.core.ad.AdSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import V4.BannerAdRequest;
import V4.DisplayTimer;
import V4.PendingAdWrapper;
import V4.WaterfallHelper;

/** The banner's jobs, wired as a game wires them; the stand-ins play the outside world. */
@RunWith(RobolectricTestRunner.class)
public class WaterfallBannerAdTest {
    private static final String MALFORMED_ID = "malformed-ad-unit";
    private static final String NATIVE_ID = "ca-app-pub-1000000000000001/1000000001";
    private static final String STANDARD_ID = "ca-app-pub-1000000000000001/1000000002";

    /**
     * The manager is a process singleton, so setUp clears its waterfall and ad-removal flag to
     * keep one test's entries out of the next.
     */
    private final AdmobWaterfallAdManager manager = AdmobWaterfallAdManager.getInstance();
    /**
     * Counts the onBannerAdShown calls that reach the game through AdSdk's listener.
     */
    private final AtomicInteger shownToGame = new AtomicInteger();
    private Activity activity;
    private ViewGroup content;
    private WaterfallBannerAd banner;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        content = activity.findViewById(android.R.id.content);
        AdSdk.init(activity, shownToGame::incrementAndGet);
        // Cleared so that get(0) sees this test's first event.
        FirebaseAnalytics.getInstance(activity).getLoggedEvents().clear();
        // Empty defaults leave the display interval unset, so initDisplayTimer falls back to 30000
        // ms unless a test sets a value.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.emptyMap());
        manager.bannerWaterfall.clear();
        manager.setRemoveAdMode(false);
        banner = new WaterfallBannerAd();
        banner.activity = activity;
        banner.adSize = new AdSize(320, 50);
        // Only useWaterfall adds a helper, so a test that skips it uses the manager's first-entry
        // load.
        manager.bannerAd = banner;
    }

    /**
     * The helper must be built after the entries are added, since its constructor records the
     * waterfall's size.
     */
    private void useWaterfall(BannerAdRequest... entries) {
        manager.bannerWaterfall.addAll(Arrays.asList(entries));
        banner.bannerWaterfallHelper = new WaterfallHelper(banner);
    }

    /** Runs the executor's and the main looper's work until both are quiet. */
    private void settle() throws Exception {
        // Ten alternations let work that hops between the executor and the main looper finish;
        // get() blocks until the empty task has run.
        for (int i = 0; i < 10; i++) {
            banner.executorService.submit(() -> { }).get();
            shadowOf(getMainLooper()).idle();
        }
    }

    /**
     * Advances the looper clock by ms, running every delayed post that falls due, then settles
     * whatever those posts started.
     */
    private void idleFor(long ms) throws Exception {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
        settle();
    }

    /** A waterfall whose first entry fails and whose second fills a native ad, shown from empty. */
    private void showNativeFromEmpty() throws Exception {
        // The first entry fails, so the waterfall moves to the second, whose native ad is shown
        // because the banner starts empty.
        useWaterfall(new BannerAdRequest(MALFORMED_ID, 4, 1, 1), new BannerAdRequest(NATIVE_ID, 4, 2, 2));
        banner.initDisplayTimer();
        banner.showBannerAd(true);
        settle();
    }

    @Test
    public void showOnEmptyBannerLogsNoAdThenShowsTheNativeAdThatTheWaterfallLoads() throws Exception {
        showNativeFromEmpty();

        // The first event is logged when show finds nothing loaded, before the waterfall fills.
        assertTrue(FirebaseAnalytics.getInstance(activity).getLoggedEvents().get(0).startsWith("No_Banner_Ad"));
        View shown = banner.nativeBannerView;
        assertNotNull(shown);
        assertSame(content, shown.getParent());
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) shown.getLayoutParams()).gravity);
        assertNotNull(banner.nativeAd);
        assertFalse(banner.nativeAd.isDestroyed());
        // A native banner is 60 dp high, so heightPx is 60 × density; the 0.5 tolerance absorbs
        // rounding to whole pixels.
        assertEquals(60f * activity.getResources().getDisplayMetrics().density, banner.heightPx, 0.5f);
        // Exactly one shown callback reaches the game for this first display.
        assertEquals(1, shownToGame.get());
    }

    @Test
    public void waterfallMovesPastAFailedEntryToTheNextOneThatFills() throws Exception {
        // Both entries have priority 1, and only the second fills, so its ad takes the empty
        // pending slot.
        useWaterfall(new BannerAdRequest(MALFORMED_ID, 4, 1, 1), new BannerAdRequest(NATIVE_ID, 4, 2, 1));
        banner.bannerWaterfallHelper.loadNextAd(4);
        settle();

        // The pending ad came from entry 2, which shows that entry 1's failure moved the waterfall
        // on.
        assertEquals(2, banner.pendingAdWrapper.adIndex);
        assertNotNull(banner.pendingAdWrapper.nativeAd);
        // A fill resets bannerAdIndex to 0, so the next round starts at the top.
        assertEquals(0, banner.bannerWaterfallHelper.bannerAdIndex);
    }

    @Test
    public void higherPriorityReplacesThePendingAdAndAnEqualOneIsDestroyed() throws Exception {
        // loadAd is called directly, with no helper; with nothing pending, this priority-3 native
        // ad becomes pending.
        banner.loadAd(new BannerAdRequest(NATIVE_ID, 4, 1, 3));
        settle();
        NativeAd lower = banner.pendingAdWrapper.nativeAd;
        banner.loadAd(new BannerAdRequest(STANDARD_ID, 5, 2, 5));
        settle();
        AdView higher = banner.pendingAdWrapper.adView;
        // A priority-5 fill beats priority 3, and the displaced native ad is destroyed, not kept.
        assertTrue(lower.isDestroyed());
        assertNotNull(higher);

        // Same priority 5 as the pending ad, so a tie does not replace it.
        banner.loadAd(new BannerAdRequest(STANDARD_ID, 5, 3, 5));
        // Captured before settle: a standard load's AdView is already in the content view, so the
        // newest child belongs to this load.
        AdView equal = (AdView) content.getChildAt(content.getChildCount() - 1);
        settle();
        assertSame(higher, banner.pendingAdWrapper.adView);
        // The losing view is destroyed and taken out of the content view, so a tie leaves no
        // orphan view behind.
        assertTrue(equal.isDestroyed());
        assertEquals(-1, content.indexOfChild(equal));
    }

    @Test
    public void aPendingStandardAdViewIsMadeVisible() throws Exception {
        useWaterfall(new BannerAdRequest(STANDARD_ID, 5, 1, 1));
        // The helper only logs the argument 4; the entry's adType 5 makes this a standard load.
        banner.bannerWaterfallHelper.loadNextAd(4);
        settle();
        AdView pending = banner.pendingAdWrapper.adView;
        // A pending AdView sits in the layout as GONE until it is shown.
        assertEquals(View.GONE, pending.getVisibility());

        banner.showBannerAd(true);
        settle();
        assertSame(pending, banner.mAdView);
        assertEquals(View.VISIBLE, pending.getVisibility());
        // The standard banner's height here is 50 dp × density, the height of the adSize set in
        // setUp.
        assertEquals(50f * activity.getResources().getDisplayMetrics().density, banner.heightPx, 0.5f);
        assertEquals(1, shownToGame.get());
    }

    @Test
    public void anImpressionStartsTheNextLoad() throws Exception {
        // After the shown ad's impression a new load runs, so a different native ad is already
        // pending.
        showNativeFromEmpty();

        PendingAdWrapper next = banner.pendingAdWrapper;
        assertNotNull(next);
        assertNotSame(banner.nativeAd, next.nativeAd);
    }

    @Test
    public void hideKeepsTheAdStopsTheTimerAndShowingAgainRedisplays() throws Exception {
        showNativeFromEmpty();
        NativeAd ad = banner.nativeAd;

        banner.showBannerAd(false);
        settle();
        assertEquals(View.GONE, banner.nativeBannerView.getVisibility());
        // Hiding only sets GONE; the ad survives, so showing again needs no reload.
        assertFalse(ad.isDestroyed());
        // Hiding stops the timer and clears tickRunnable, so no tick can swap the ad while it is
        // hidden.
        assertFalse(banner.displayTimer.running);
        assertNull(banner.displayTimer.tickRunnable);

        banner.showBannerAd(true);
        settle();
        assertEquals(View.VISIBLE, banner.nativeBannerView.getVisibility());
    }

    @Test
    public void timerIntervalComesFromRemoteConfigWith30sWhenUnset() {
        banner.initDisplayTimer();
        // With no remote value the interval is 30000 ms.
        assertEquals(30000, banner.displayTimer.intervalMs);

        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("BannerDisplayIntervalMs", 5000));
        // A new banner is needed because intervalMs is final and is read only when the timer is
        // created.
        WaterfallBannerAd other = new WaterfallBannerAd();
        other.initDisplayTimer();
        assertEquals(5000, other.displayTimer.intervalMs);
    }

    @Test
    public void aTimerTickShowsTheNewerPendingAd() throws Exception {
        showNativeFromEmpty();
        // The pending ad from the load that followed the impression.
        NativeAd newer = banner.pendingAdWrapper.nativeAd;

        // One full interval fires one tick, which moves the pending ad on screen.
        idleFor(banner.displayTimer.intervalMs);
        assertSame(newer, banner.nativeAd);
        assertEquals(View.VISIBLE, banner.nativeBannerView.getVisibility());
    }

    @Test
    public void noTickTakesEffectWhileHiddenOrPaused() throws Exception {
        showNativeFromEmpty();
        DisplayTimer timer = banner.displayTimer;
        NativeAd shown = banner.nativeAd;

        banner.showBannerAd(false);
        // Two intervals pass while hidden, and no tick replaces the shown ad.
        idleFor(2L * timer.intervalMs);
        assertSame(shown, banner.nativeAd);

        banner.showBannerAd(true);
        settle();
        shown = banner.nativeAd;
        banner.pause();
        // While paused, the timer likewise stays quiet for two intervals.
        idleFor(2L * timer.intervalMs);
        assertSame(shown, banner.nativeAd);
        // The pending ad is kept, not dropped, while paused.
        assertNotNull(banner.pendingAdWrapper);
    }

    @Test
    public void resumeAfterPauseRestoresTheSameAdAndResumeAloneDoesNothing() throws Exception {
        showNativeFromEmpty();
        NativeAd ad = banner.nativeAd;

        banner.pause();
        settle();
        // Pause hides the view and stops the timer but keeps the ad.
        assertEquals(View.GONE, banner.nativeBannerView.getVisibility());
        assertFalse(banner.displayTimer.running);

        banner.resume();
        settle();
        assertSame(ad, banner.nativeAd);
        assertEquals(View.VISIBLE, banner.nativeBannerView.getVisibility());
        assertTrue(banner.displayTimer.running);

        // A second resume with nothing paused leaves the same tickRunnable, so it starts no extra
        // tick chain.
        Runnable tick = banner.displayTimer.tickRunnable;
        banner.resume();
        settle();
        assertSame(tick, banner.displayTimer.tickRunnable);
    }

    @Test
    public void removeDestroysEveryAdAndResetsTheState() throws Exception {
        showNativeFromEmpty();
        NativeAd shown = banner.nativeAd;
        NativeAd pending = banner.pendingAdWrapper.nativeAd;

        banner.remove();
        settle();
        // Every banner view is removed from the content view.
        assertEquals(0, content.getChildCount());
        assertTrue(shown.isDestroyed());
        assertTrue(pending.isDestroyed());
        assertNull(banner.pendingAdWrapper);
        // remove clears the timer's callback and both flags, which leaves the banner
        // uninitialized.
        assertNull(banner.displayTimer.callback);
        assertFalse(banner.isAdShowing);
        assertFalse(banner.isInitialized);
    }

    @Test
    public void withoutWaterfallHelperTheLegacyLoadShowsTheFirstEntry() throws Exception {
        // No useWaterfall here, so bannerWaterfallHelper stays null and showBannerAd falls back to
        // the manager's load of entry 1.
        manager.bannerWaterfall.add(new BannerAdRequest(NATIVE_ID, 4, 1, 1));

        banner.showBannerAd(true);
        settle();
        assertEquals(View.VISIBLE, banner.nativeBannerView.getVisibility());
        assertNotNull(banner.nativeAd);
    }

    @Test
    public void inAdRemovalModeNothingLoadsOrShows() throws Exception {
        // Ad-removal mode stops both show and the helper's load, so neither adds a view nor leaves
        // an ad pending.
        manager.setRemoveAdMode(true);
        useWaterfall(new BannerAdRequest(NATIVE_ID, 4, 1, 1));

        banner.showBannerAd(true);
        banner.bannerWaterfallHelper.loadNextAd(4);
        settle();
        assertEquals(0, content.getChildCount());
        assertNull(banner.pendingAdWrapper);
    }

    // The rules under the waterfall.

    @Test
    public void backoffDoublesPerFailedRoundUpToItsCapAndASuccessResetsTheRound() throws Exception {
        // Two failing entries make every round fail, so each round ends in applyBackoff.
        useWaterfall(new BannerAdRequest(MALFORMED_ID, 4, 1, 1), new BannerAdRequest(MALFORMED_ID, 4, 2, 1));
        WaterfallHelper helper = banner.bannerWaterfallHelper;
        helper.loadNextAd(4);
        settle();

        // The expected delay for each failure count is 5000 << (n - 1) up to the 300000 cap;
        // rounds seven and eight both wait 300000 ms, since 5000 << 6 = 320000 is over it.
        long[] delays = {5000, 10000, 20000, 40000, 80000, 160000, 300000, 300000};
        for (int round = 1; round <= delays.length; round++) {
            assertEquals(round, helper.bannerFailureCount.get());
            // One millisecond short of the delay the count must not have moved; the last
            // millisecond fires the restart, whose round fails again and adds the next failure.
            idleFor(delays[round - 1] - 1);
            assertEquals(round, helper.bannerFailureCount.get());
            idleFor(1);
        }

        // During the ninth backoff wait, entry 1 is swapped for one that fills, so the restart
        // 300000 ms later succeeds and resets both counters.
        manager.bannerWaterfall.set(0, new BannerAdRequest(NATIVE_ID, 4, 1, 1));
        idleFor(300000);
        assertNotNull(banner.pendingAdWrapper);
        assertEquals(0, helper.bannerFailureCount.get());
        assertEquals(0, helper.bannerAdIndex);
    }

    @Test
    public void loadNextAdPastTheLastEntryLoadsNothingWhileTheBackoffGoesOn() throws Exception {
        useWaterfall(new BannerAdRequest(MALFORMED_ID, 4, 1, 1));
        WaterfallHelper helper = banner.bannerWaterfallHelper;
        helper.loadNextAd(4);
        settle();
        assertEquals(1, helper.bannerFailureCount.get());

        // The round is already exhausted, so this call loads nothing and adds no failure.
        helper.loadNextAd(4);
        settle();
        assertEquals(1, helper.bannerFailureCount.get());

        // The backoff set by the first failure still fires, restarting at entry 1, which fails
        // again.
        idleFor(5000);
        assertEquals(2, helper.bannerFailureCount.get());
    }
}
