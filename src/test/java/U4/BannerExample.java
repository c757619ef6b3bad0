/*
 * Runs the banner through a whole game session under Robolectric and prints the screen after each
 * step. It sets up the SDK, a three-entry waterfall and a banner. It then shows, lets one timer
 * tick pass, pauses, resumes, hides, shows again and removes. After each action, step drains the
 * banner's executor and the main looper, so work posted by loads lands before the printout.
 */
package U4;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.shxysoft.gamesdk.admanager.admobwaterfalladapter.AdmobWaterfallAdManager;
import com.shxysoft.gamesdk.core.ad.AdSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;

import V4.BannerAdRequest;
import V4.WaterfallHelper;

/**
 * The example: plays the game's part under Robolectric and prints what is on screen at each step.
 * Run it alone with {@code mvn test -Dtest=BannerExample}; it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerExample {
    private Activity activity;
    private WaterfallBannerAd banner;

    @Test
    public void run() throws Exception {
        // setup() drives the activity to resumed, so its content view exists for the banner to add
        // views to.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // AdSdk keeps only the application context for Firebase; the lambda is the game's listener
        // and prints a line for each shown banner.
        AdSdk.init(activity, () -> System.out.println("  game heard: banner shown"));
        // Sets the display interval to 20000 ms before initDisplayTimer reads it, so the tick step
        // below idles 20 s.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(
                Collections.singletonMap("BannerDisplayIntervalMs", 20000));

        // The waterfall: a malformed id that fails, then a native and a standard ad unit.
        AdmobWaterfallAdManager manager = AdmobWaterfallAdManager.getInstance();
        // adType 4 loads a native ad and 5 a standard AdView; priority rises with the entry, so a
        // later fill outranks an earlier pending one.
        manager.bannerWaterfall.add(new BannerAdRequest("malformed-ad-unit", 4, 1, 1));
        manager.bannerWaterfall.add(new BannerAdRequest("ca-app-pub-1000000000000001/1000000001", 4, 2, 2));
        manager.bannerWaterfall.add(new BannerAdRequest("ca-app-pub-1000000000000001/1000000002", 5, 3, 3));

        // The banner's fields are set by hand: the manager must point at the banner, and the
        // helper must exist before showBannerAd, or show falls back to the manager's first-entry
        // load.
        banner = new WaterfallBannerAd();
        banner.activity = activity;
        banner.adSize = new AdSize(320, 50);
        // density turns heightDp into heightPx; a 60 dp native banner is 60 × density px.
        banner.density = activity.getResources().getDisplayMetrics().density;
        manager.bannerAd = banner;
        // WaterfallHelper records the waterfall's size when it is built, so it must come after the
        // three entries are added.
        banner.bannerWaterfallHelper = new WaterfallHelper(banner);
        // Reads the interval from remote config now, so the default set above must already be in
        // place.
        banner.initDisplayTimer();

        step("showBannerAd(true)", () -> banner.showBannerAd(true));
        // Idling exactly one interval fires one tick, which shows the ad left pending by the load
        // that followed the impression.
        step("a display timer tick", () -> shadowOf(getMainLooper()).idleFor(Duration.ofMillis(banner.displayTimer.intervalMs)));
        step("pause()", banner::pause);
        step("resume()", banner::resume);
        step("showBannerAd(false)", () -> banner.showBannerAd(false));
        step("showBannerAd(true)", () -> banner.showBannerAd(true));
        // remove destroys the shown and pending ads and clears the state, so the last printout
        // shows no banner and nothing waiting.
        step("remove()", banner::remove);
        // The first event is No_Banner_Ad, logged when the first show found nothing loaded.
        System.out.println("events: " + FirebaseAnalytics.getInstance(activity).getLoggedEvents());
    }

    private void step(String name, Runnable action) throws Exception {
        action.run();
        // Alternates the two queues ten times, because work on one can post more work to the
        // other; get() blocks until the empty task has run.
        for (int i = 0; i < 10; i++) {
            banner.executorService.submit(() -> { }).get();
            shadowOf(getMainLooper()).idle();
        }
        System.out.println("after " + name + ":");
        ViewGroup content = activity.findViewById(android.R.id.content);
        boolean shown = false;
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            // A hidden banner stays in the content view with GONE visibility, so only VISIBLE
            // children count as on screen.
            if (child.getVisibility() != View.VISIBLE) continue;
            shown = true;
            // A standard banner is an AdView child. Any other visible child is taken as the native
            // layout and printed with the banner's nativeAd and its identity hash, so a replaced
            // ad shows a new hash.
            String ad = child instanceof AdView ? "standard banner " + ((AdView) child).getAdUnitId()
                    : "native banner " + banner.nativeAd + "@" + Integer.toHexString(System.identityHashCode(banner.nativeAd));
            System.out.println("  on screen: " + ad + ", " + child.getHeight() + " px high (heightPx="
                    + banner.heightPx + ", heightDp=" + banner.heightDp + ")");
        }
        if (!shown) System.out.println("  on screen: no banner");
        // Shows the ad that is loaded but not yet displayed, if any.
        System.out.println("  waiting: " + (banner.pendingAdWrapper == null ? "nothing"
                : "priority " + banner.pendingAdWrapper.priority + " ad of entry " + banner.pendingAdWrapper.adIndex));
    }
}
