package app.resources.values;

/** The support library's own version. */
public final class SdkInfo {
    /**
     * Fixed at build time; getVersion always returns it.
     */
    private static final String VERSION = "1.0.0";

    private SdkInfo() {
    }

    public static String getVersion() {
        return VERSION;
    }
}
