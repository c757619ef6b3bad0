/*
 * A repeating timer built on a main-looper Handler: scheduleNext posts a tick, and each tick runs
 * callback and then posts again while running is true. Callers set its public fields directly. A
 * caller stops it by setting running to false, but a tick already posted still runs its callback
 * once unless it is removed from handler.
 */
package V4;

import android.os.Handler;
import android.os.Looper;

import com.shxysoft.gamesdk.core.base.BaseSdk;

/**
 * Ticks on the main thread every intervalMs while running, calling back each time. The banner
 * starts and stops it through its fields.
 */
public final class DisplayTimer {
    public static final boolean LOG_ENABLED = BaseSdk.isNeedShowLog();

    public final int intervalMs;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public boolean running = false;
    public Runnable tickRunnable = null;
    public Runnable callback = null;

    public DisplayTimer(int intervalMs) {
        this.intervalMs = intervalMs;
    }

    /** Posts the next tick intervalMs from now; a tick runs the callback and, while running, schedules the next. */
    public void scheduleNext() {
        tickRunnable = () -> {
            // callback is read afresh at each tick, so a callback swapped or cleared between ticks
            // takes effect on the next one.
            Runnable tickCallback = callback;
            if (tickCallback != null) tickCallback.run();
            // running is checked after the callback runs, so a callback that sets it to false ends
            // the chain.
            if (running) scheduleNext();
        };
        handler.postDelayed(tickRunnable, intervalMs);
    }
}
