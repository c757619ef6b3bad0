// Stand-in for Google Mobile Ads (not served by any registry here): only the members that the
// banner calls. A load answers later on the main thread: an ad unit id of the form
// ca-app-pub-<digits>/<digits> fills, any other fails with code 1, "Invalid ad unit ID".
package com.google.android.gms.ads;

import android.content.Context;

/** A banner size in dp. */
public final class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidthInPixels(Context context) {
        // Scales by density alone, so 320 dp at density 2 gives 640; the real AdSize instead maps
        // its FULL_WIDTH value to the screen width.
        return Math.round(width * context.getResources().getDisplayMetrics().density);
    }

    public int getHeightInPixels(Context context) {
        return Math.round(height * context.getResources().getDisplayMetrics().density);
    }
}
