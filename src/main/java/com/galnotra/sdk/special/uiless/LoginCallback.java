/*
 * Receives the result of a third-party login started from the switch-or-link activity. On failure
 * it passes the error code to the activity's cancel handling. On success it builds request
 * parameters from the strategy's extra map: the SDK common params, then the player id as id, plus
 * type and auth_type when present. It then posts a QueryAccountTask that looks up the app account
 * bound to that id. A success without player_id is handled as a cancel with code -1.
 */
package com.galnotra.sdk.special.uiless;

import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.base.SDKRuntime;

import java.util.HashMap;
import java.util.Map;

public class LoginCallback implements BaseLoginStrategy.LoginStrategyListener {

    public final UILessSwitchOrLinkActivity activity;

    public final LoginType loginType;

    public LoginCallback(
            UILessSwitchOrLinkActivity owner, LoginType loginType) {
        activity = owner;
        this.loginType = loginType;
    }

    @Override
    public void onFail(int errCode, Map<String, String> extra, BaseLoginStrategy strategy) {
        UILessSwitchOrLinkActivity.handleLoginCancel(
                activity, loginType, errCode, false);
    }

    @Override
    public void onSuccess(int errCode, Map<String, String> extra, BaseLoginStrategy strategy) {
        // look up the app account bound to the third-party player id
        if (extra != null && extra.containsKey("player_id")) {
            Map map = new HashMap();
            SDKRuntime.getInstance().addCommonParams(map);
            if (extra.containsKey("player_id")) {
                map.put("id", extra.get("player_id"));
            }
            if (extra.containsKey("type")) {
                map.put("type", extra.get("type"));
            }
            if (extra.containsKey("auth_type")) {
                map.put("auth_type", extra.get("auth_type"));
            }
            // The account query runs on the SDK sub-thread handler. The task carries this
            // callback, the original extra map and the strategy so that later steps can reach the
            // activity and login type.
            SDKRuntime.getInstance().getThreadManager().getSubThreadHandler().post(
                    new QueryAccountTask(this, map, extra, strategy));
            return;
        }
        UILessSwitchOrLinkActivity.handleLoginCancel(
                activity, loginType, -1, false);
    }
}
