/*
 * Holds the resource id of the native banner layout, used for inflating.
 */
package U4;

import com.shxysoft.gamesdk.admanager.admobwaterfalladapter.R;

/** The layout of the native banner. */
final class NativeBannerLayouts {
    static final int LAYOUT = R.layout.native_banner;

    private NativeBannerLayouts() {
    }
}
