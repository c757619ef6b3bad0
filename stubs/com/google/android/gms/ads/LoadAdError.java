// Stand-in for Google Mobile Ads (not served by any registry here): only the members that the
// banner calls. A load answers later on the main thread: an ad unit id of the form
// ca-app-pub-<digits>/<digits> fills, any other fails with code 1, "Invalid ad unit ID".
package com.google.android.gms.ads;

/** Why a load failed. */
public final class LoadAdError {
    private final int code;
    private final String message;

    /**
     * Unlike the real class, which extends AdError, there is no domain or cause.
     */
    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
