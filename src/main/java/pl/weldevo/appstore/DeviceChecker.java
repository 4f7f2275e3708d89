package pl.weldevo.appstore;

/**
 * Contains common functions for the application to figure out the device it's running on.
 */
public class DeviceChecker {

    /**
     * Compares the "play" build flavour with "samsung".
     *
     * @return true if the flavour is "samsung"
     */
    public static boolean isPlayFlavor() {
        // Compares two fixed, different literals, so the result is always false.
        return "play".equals("samsung");
    }
}
