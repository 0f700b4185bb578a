/*
 * Stand-in for Helpshift's Core, which this build does not carry: it keeps the provider it was
 * given and what it was installed with, which installation() reads back.
 */
package com.galnotra.sdk;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

public class HelpShiftCore {
    private static AppContextProvider provider;
    private static Map<String, Object> installation;

    public static synchronized void init(AppContextProvider apiProvider) {
        provider = apiProvider;
    }

    public static synchronized void install(Application application, String apiKey, String domainName, String appId,
                                            HashMap<String, Object> config) {
        if (provider == null || application == null) {
            throw new IllegalStateException("Helpshift is installed after init, with the application");
        }
        installation = new HashMap<>(config);
        installation.put("apiKey", apiKey);
        installation.put("domainName", domainName);
        installation.put("appId", appId);
    }

    /** what Helpshift was last installed with, null when it was not */
    public static synchronized Map<String, Object> installation() {
        return installation;
    }

    public static synchronized void reset() {
        provider = null;
        installation = null;
        HelpShiftApi.reset();
    }
}
