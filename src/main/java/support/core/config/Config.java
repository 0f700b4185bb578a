package support.core.config;

import java.util.Locale;

/** What the support screens are shown in, and whether a localized support site replaces the chat. */
public class Config {
    private static final Config INSTANCE = new Config();
    /** set by the game when its support has a localized site */
    public static boolean localizedSupportEnabled;
    /**
     * Taken when the instance is made; later changes to the device default do not follow.
     */
    public Locale locale = Locale.getDefault();

    public static Config getInstance() {
        return INSTANCE;
    }
}
