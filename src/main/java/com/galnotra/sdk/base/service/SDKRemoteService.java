package com.galnotra.sdk.base.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.galnotra.sdk.SDKRemoteBase;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.LLog;

import java.lang.reflect.Constructor;

public class SDKRemoteService extends Service {
    public static final String TAG = "SDKRemoteService";

    public SDKRemoteBase remoteService;

    @Override
    public IBinder onBind(Intent intent) {
        String className = (AppUtils.getConfigValue(this, "lilith_sdk_is_foreign", false)) ? "com.galnotra.sdk.abroad.SDKRemoteAbroad" : "com.galnotra.sdk.domestic.SDKRemoteDomestic";
        if (!TextUtils.isEmpty(className)) {
            try {
                Class<?> clazz = Class.forName(className);
                Constructor constructor = clazz.getDeclaredConstructor(new Class[]{Context.class});
                constructor.setAccessible(true);

                remoteService = (SDKRemoteBase) constructor.newInstance(this);
                remoteService.handleIntent(intent);

                return remoteService;
            } catch (Exception e) {
                LLog.w(TAG, "onBind:", e);
                remoteService = new SDKRemoteNull(this);
                remoteService.handleIntent(intent);
                return remoteService;
            }
        }

        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (remoteService != null) {
            remoteService.unbind(intent);
        }
        return super.onUnbind(intent);
    }
}
