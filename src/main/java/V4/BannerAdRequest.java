/*
 * An immutable record of one waterfall entry: the ad unit to load, which loader to use, its place
 * in the round and its rank against other loaded ads.
 */
package V4;

/**
 * One entry of the banner waterfall.
 */
public final class BannerAdRequest {
    public final String adUnitId;
    /** 4 for a native banner, 5 for a standard AdView banner. */
    public final int adType;
    /** 1-based place in the round; the entry whose index reaches the waterfall's size is its last. */
    public final int adIndex;
    /** Higher wins when two loaded ads compete for the pending slot. */
    public final int priority;

    public BannerAdRequest(String adUnitId, int adType, int adIndex, int priority) {
        this.adUnitId = adUnitId;
        this.adType = adType;
        this.adIndex = adIndex;
        this.priority = priority;
    }
}
