package sh.lilith.lilithchat.base.locale;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.galnotra.sdk.common.util.AppUtils;

import java.util.Locale;

/** The chat screens' language: the setting lilithchat_sdk_language (a tag such as "ja"), else the device's. */
public class LocaleHelper {
    public static Context wrap(Context context) {
        // An empty or missing setting returns the context itself.
        String language = AppUtils.getConfigValue(context, "lilithchat_sdk_language", "");
        if (TextUtils.isEmpty(language)) {
            return context;
        }
        // A copy, so the given context's configuration is left as it was.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(Locale.forLanguageTag(language));
        return context.createConfigurationContext(config);
    }
}
