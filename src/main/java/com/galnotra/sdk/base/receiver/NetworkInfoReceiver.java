package com.galnotra.sdk.base.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galnotra.sdk.NetworkCallback;
import com.galnotra.sdk.SDKObserver;
import com.galnotra.sdk.logalihelper.utils.DeviceInfo;
import com.galnotra.sdk.base.SDKRuntime;

public class NetworkInfoReceiver extends BroadcastReceiver {
    public NetworkInfo networkInfo;
    public NetworkCallback callback;

    public NetworkInfoReceiver(NetworkCallback callback) {
        this.callback = callback;
    }

    public void refreshNetworkInfo() {
        Context context = SDKRuntime.getInstance().getContext();
        networkInfo = DeviceInfo.getNetworkInfo(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            NetworkInfo old = networkInfo;
            refreshNetworkInfo();
            callback.onNetworkChanged(new Object[]{SDKObserver.MASK_NETWORK_CHANGED, old, networkInfo});
        }
    }


}
