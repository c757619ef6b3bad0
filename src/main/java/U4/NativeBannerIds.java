/*
 * Constants for the view ids in the native banner layout, read from the generated R class so code
 * can find those views by id.
 */
package U4;

import com.shxysoft.gamesdk.admanager.admobwaterfalladapter.R;

/** The view ids of the native banner layout. */
final class NativeBannerIds {
    /** The layout's root: its height is the banner's height. */
    static final int HEIGHT_VIEW = R.id.native_banner_height;
    /** The NativeBannerView that takes the native ad. */
    static final int BANNER_VIEW = R.id.native_banner_view;

    private NativeBannerIds() {
    }
}
