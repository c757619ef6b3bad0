/*
 * Decides whether SDK debug logging is on from Android's log level for one tag, checked on each
 * call.
 */
package com.shxysoft.gamesdk.core.base;

import android.util.Log;

/**
 * SDK-wide switches.
 */
public final class BaseSdk {
    private static final String TAG = "AdSdk";

    private BaseSdk() {
    }

    /** Debug logs are on when Android's log level for the SDK's tag is DEBUG or lower. */
    public static boolean isNeedShowLog() {
        // DisplayTimer and WaterfallHelper cache this result in static finals when their classes
        // load, so a log level changed later is not seen there.
        return Log.isLoggable(TAG, Log.DEBUG);
    }
}
