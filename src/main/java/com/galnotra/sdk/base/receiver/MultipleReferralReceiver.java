package com.galnotra.sdk.base.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.galnotra.sdk.common.util.LLog;

import java.util.List;

public class MultipleReferralReceiver extends BroadcastReceiver {

    public static final String TAG = "MultipleReferralReceiver";

    public static final String ACTION_INSTALL_REFERRER = "com.android.vending.INSTALL_REFERRER";

    @Override
    public void onReceive(Context context, Intent intent) {
        LLog.d(TAG, "onReceive...");
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(
                new Intent(ACTION_INSTALL_REFERRER),
                0);
        if (receivers != null && !receivers.isEmpty()) {

            for (ResolveInfo item : receivers) {
                // check package
                String my_packagename = context.getPackageName();
                String item_packagename = item.activityInfo.packageName;
                String action = intent.getAction();

                if (item_packagename.equals(my_packagename) &&
                        ACTION_INSTALL_REFERRER.equals(action) &&
                        !MultipleReferralReceiver.class.getName().equals(item.activityInfo.name)) {

                    LLog.d(TAG, "receiver onReceive: class: " + item.activityInfo.name);

                    try {
                        BroadcastReceiver receiver = (BroadcastReceiver) Class.
                                forName(item.activityInfo.name).
                                newInstance();
                        receiver.onReceive(context, intent);
                    } catch (Throwable t) {
                        LLog.d(TAG, "receiver in BroadcastReceiver " + item.activityInfo.name, t);
                    }
                }
            }
        }
    }
}
