package app.ads;

/**
 * Ad platform keys. No app id ships with this source; the ad SDK stand-in takes any value.
 */
public class AdConstants {
    private static final String APP_ID = "";

    public static String getAppId() {
        return APP_ID;
    }
}
