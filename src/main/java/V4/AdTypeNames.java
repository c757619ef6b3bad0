/*
 * Turns a banner display state number into a readable name for log lines.
 */
package V4;

/**
 * Names of the banner display states, for logs.
 */
public final class AdTypeNames {
    private AdTypeNames() {
    }

    public static String nameOf(int displayState) {
        switch (displayState) {
            case 1:
                return "NONE";
            case 2:
                return "NATIVE";
            case 3:
                return "STANDARD";
            default:
                // An unknown state prints as its number, so 7 logs as "7" and no value throws.
                return String.valueOf(displayState);
        }
    }
}
