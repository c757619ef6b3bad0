/*
 * A single-method callback, run after a banner reaches the screen.
 */
package V4;

/**
 * Called once a banner has been put on screen.
 */
public interface DisplayCallback {
    void onDisplayed();
}
