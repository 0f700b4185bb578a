/*
 * Stand-in for the Facebook SDK's service (service 4), which this build does not carry: it signs
 * in at once as the device's Facebook account (the one ThirdPartyLoginStrategy signs in with), the
 * permissions granted are the game's setting lilith_sdk_facebook_permissions, and the friends who
 * play are those a test adds with addFriend.
 */
package com.galnotra.sdk.base.strategy.login;

import android.os.Bundle;
import android.os.RemoteException;

import com.galnotra.sdk.RemoteCallback;
import com.galnotra.sdk.ResultCallback;
import com.galnotra.sdk.ServiceInvoker;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

public class FacebookService extends ServiceInvoker {
    private static final ArrayList<String> FRIENDS = new ArrayList<>();

    public static synchronized void addFriend(String facebookId) {
        FRIENDS.add(facebookId);
    }

    @Override
    public synchronized Object invoke(String method, Object... params) {
        if ("acquireThirdPartyInfo".equals(method)) {
            Bundle info = new Bundle();
            info.putString("player_id", ThirdPartyLoginStrategy.signIn(LoginType.TYPE_FACEBOOK_LOGIN));
            info.putString("pass", UUID.randomUUID().toString());
            ((RemoteCallback) params[0]).onCallback(true, 0, info);
        } else if ("isFacebookContainsPermission".equals(method)) {
            String granted = AppUtils.getConfigValue(SDKRuntime.getInstance().getApplicationContext(),
                    "lilith_sdk_facebook_permissions", "");
            return Arrays.asList(granted.split(",")).contains((String) params[0]);
        } else if ("queryFriends".equals(method)) {
            Bundle page = new Bundle();
            page.putInt("pageIndex", 0);
            // Every friend comes back in this one page, while Facebook's friends list is split
            // into pages.
            page.putBoolean("hasNext", false);
            page.putStringArrayList("friends", new ArrayList<>(FRIENDS));
            try {
                ((ResultCallback) params[0]).onResult(true, 0, page);
            } catch (RemoteException e) {
                return null;
            }
        }
        return super.invoke(method, params);
    }
}
