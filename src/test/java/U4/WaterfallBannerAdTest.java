package U4;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.shxysoft.gamesdk.admanager.admobwaterfalladapter.AdmobWaterfallAdManager;
import com.shxysoft.gamesdk.core.ad.AdSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import V4.BannerAdRequest;
import V4.WaterfallHelper;

/** The banner's jobs, wired as a game wires them; the stand-ins play the outside world. */
@RunWith(RobolectricTestRunner.class)
public class WaterfallBannerAdTest {
    private static final String MALFORMED_ID = "malformed-ad-unit";
    private static final String NATIVE_ID = "ca-app-pub-1000000000000001/1000000001";

    private final AdmobWaterfallAdManager manager = AdmobWaterfallAdManager.getInstance();
    private final AtomicInteger shownToGame = new AtomicInteger();
    private Activity activity;
    private ViewGroup content;
    private WaterfallBannerAd banner;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        content = activity.findViewById(android.R.id.content);
        AdSdk.init(activity, shownToGame::incrementAndGet);
        FirebaseAnalytics.getInstance(activity).getLoggedEvents().clear();
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.emptyMap());
        manager.bannerWaterfall.clear();
        manager.setRemoveAdMode(false);
        banner = new WaterfallBannerAd();
        banner.activity = activity;
        banner.adSize = new AdSize(320, 50);
        manager.bannerAd = banner;
    }

    private void useWaterfall(BannerAdRequest... entries) {
        manager.bannerWaterfall.addAll(Arrays.asList(entries));
        banner.bannerWaterfallHelper = new WaterfallHelper(banner);
    }

    /** Runs the executor's and the main looper's work until both are quiet. */
    private void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            banner.executorService.submit(() -> { }).get();
            shadowOf(getMainLooper()).idle();
        }
    }

    /** A waterfall whose first entry fails and whose second fills a native ad, shown from empty. */
    private void showNativeFromEmpty() throws Exception {
        useWaterfall(new BannerAdRequest(MALFORMED_ID, 4, 1, 1), new BannerAdRequest(NATIVE_ID, 4, 2, 2));
        banner.initDisplayTimer();
        banner.showBannerAd(true);
        settle();
    }

    @Test
    public void showOnEmptyBannerLogsNoAdThenShowsTheNativeAdThatTheWaterfallLoads() throws Exception {
        showNativeFromEmpty();

        assertTrue(FirebaseAnalytics.getInstance(activity).getLoggedEvents().get(0).startsWith("No_Banner_Ad"));
        View shown = banner.nativeBannerView;
        assertNotNull(shown);
        assertSame(content, shown.getParent());
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) shown.getLayoutParams()).gravity);
        assertNotNull(banner.nativeAd);
        assertFalse(banner.nativeAd.isDestroyed());
        assertEquals(60f * activity.getResources().getDisplayMetrics().density, banner.heightPx, 0.5f);
        assertEquals(1, shownToGame.get());
    }
}
