package support.core.config;

import android.content.Context;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.common.util.AppUtils;

/**
 * The support library's settings: read by name, like the SDK's (support_host, faq_css_url,
 * localized_support_url). The library runs in the game's started SDK and shares its context.
 */
public class SupportConfig {
    private static final SupportConfig INSTANCE = new SupportConfig();

    public static SupportConfig getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        // Read on every call, so it follows the SDK runtime's current context.
        return SDKRuntime.getInstance().getApplicationContext();
    }

    public String getString(String key) {
        // Null when the key is absent, the default passed here.
        return AppUtils.getConfigValue(getContext(), key, (String) null);
    }
}
