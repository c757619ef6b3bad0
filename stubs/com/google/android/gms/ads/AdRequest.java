// Stand-in for Google Mobile Ads (not served by any registry here): only the members that the
// banner calls. A load answers later on the main thread: an ad unit id of the form
// ca-app-pub-<digits>/<digits> fills, any other fails with code 1, "Invalid ad unit ID".
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

/** An ad request. */
public final class AdRequest {
    private AdRequest() {
    }

    /** Answers a load of the ad unit later on the main thread: null when it fills, else the error. */
    static void answer(String adUnitId, Consumer<LoadAdError> result) {
        LoadAdError error = adUnitId != null && adUnitId.matches("ca-app-pub-\\d+/\\d+")
                ? null : new LoadAdError(1, "Invalid ad unit ID");
        new Handler(Looper.getMainLooper()).post(() -> result.accept(error));
    }

    public static final class Builder {
        /**
         * Builds an empty request, unlike the real builder, which also takes keywords and a
         * content URL.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
