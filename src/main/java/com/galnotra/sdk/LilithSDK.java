package com.galnotra.sdk;

import android.app.Application;
import android.content.Context;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.logalihelper.loggercenter.AliLogerCenter;
import com.galnotra.sdk.logger.ApplicationHolder;
import com.galnotra.sdk.logger.LogManager;

import java.util.Map;

/** The game's entry to the SDK. */
public class LilithSDK {

    /** hears the result of a command the game had the SDK execute */
    public interface CommandExecuteCallback {
        void onResult(String command, String args, String result);
    }

    private static final LilithSDK INSTANCE = new LilithSDK();

    public static LilithSDK getInstance() {
        return INSTANCE;
    }

    /**
     * Starts the SDK. settings override, by name, the SDK's settings in res/values (for example
     * lilith_sdk_account_host); null keeps them all.
     */
    public void init(Context context, Map<String, String> settings) {
        AppUtils.setConfigValues(settings);
        Context application = context.getApplicationContext();
        ApplicationHolder.getInstance().set((Application) application);
        SDKRuntime.getInstance().init(application);
        LogManager.getInstance().onCreate((Application) application);
        AliLogerCenter.getInstance().logerInit(application, AppUtils.getConfigValue(application, "lilith_sdk_sls_cp_logstore", ""));
    }

    /** whether this is the overseas build of the SDK */
    public boolean isForeign() {
        return AppUtils.getConfigValue(SDKRuntime.getInstance().getApplicationContext(), "lilith_sdk_is_foreign", false);
    }
}
