/*
 * Tells each reporter a login began, then sends it; on success it builds the User from the answer
 * and saves it with its login info and token before the end report, the strategy and the observers
 * run. A strategy's loginData can replace the recorded login type and name. resetLogin only passes
 * its answer on.
 */
package com.galnotra.sdk;

import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.model.UserInfo;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.LoginType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handler 0: logs in to the account server and keeps the user it answers with. The end is
 * reported to the LoginObservers (MASK_LOGIN; a re-login of the current user: MASK_RESET_LOGIN).
 */
public class LoginHandler extends BaseHandler {
    private static final String PATH_LOGIN = "/api/sdk/account/login";
    private static final String PATH_RESET_LOGIN = "/api/sdk/account/reset_login";

    public void login(final Map<String, String> params, Bundle extra, final BaseLoginStrategy strategy) {
        // Parsed before the request, so the begin and end reports carry the same type.
        final int loginType = Constants.HttpsConstants.parseLoginTypeFromAttrs(params).getLoginType();
        // a first login: this device has not logged in before
        final boolean firstLogin = ((UserManager) SDKRuntime.getInstance().getManager(0)).getLoginInfo() == null;
        for (BaseReportHandler reporter : SDKRuntime.getInstance().getReporters()) {
            reporter.reportBeginLogin(loginType, params.get("player_id"));
        }
        request(PATH_LOGIN, params, new ResultListener() {
            @Override
            public void onResult(boolean success, int code, JSONObject data) {
                if (success) {
                    saveUser(params, data, strategy);
                    for (BaseReportHandler reporter : SDKRuntime.getInstance().getReporters()) {
                        reporter.reportEndLogin(loginType, data.optString("app_uid"), data.toString(), firstLogin);
                    }
                }
                // A null strategy is allowed; then only the reporters and observers hear the
                // result.
                if (strategy != null) {
                    strategy.onLoginFinished(success, code, params);
                }
                notifyObservers(SDKObserver.MASK_LOGIN, success, code, params, data);
            }
        });
    }

    /** logs the current user in again with the account's credentials, for a new token */
    public void resetLogin(final Map<String, String> params) {
        // The answer of a reset is not saved here; it only reaches the observers.
        putCurrentUser(params);
        request(PATH_RESET_LOGIN, params, new ResultListener() {
            @Override
            public void onResult(boolean success, int code, JSONObject data) {
                notifyObservers(SDKObserver.MASK_RESET_LOGIN, success, code, params, data);
            }
        });
    }

    protected void saveUser(Map<String, String> params, JSONObject data, BaseLoginStrategy strategy) {
        // an auto login keeps the way the user first logged in, which its strategy carries
        Map<String, String> attrs = params;
        String name = params.get("player_id");
        if (strategy != null) {
            Bundle loginData = strategy.loginData;
            // A strategy "type" replaces the request attributes with just type and auth_type, so
            // the stored login type follows the strategy.
            if (loginData.containsKey("type")) {
                attrs = new HashMap<>();
                attrs.put("type", loginData.getString("type"));
                attrs.put("auth_type", loginData.getString("auth_type"));
            }
            // An empty or missing user_name keeps player_id as the name.
            if (!TextUtils.isEmpty(loginData.getString("user_name"))) {
                name = loginData.getString("user_name");
            }
        }
        List<LoginType> bound = new ArrayList<>();
        JSONArray array = data.optJSONArray("bound");
        // A missing "bound" array leaves the list empty; an entry without type or auth_type passes
        // -1 for it.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject type = array.optJSONObject(i);
            bound.add(LoginType.parseValue(type.optInt("type", -1), type.optInt("auth_type", -1)));
        }
        User user = new User(data.optLong("app_uid"), data.optString("app_token"), name,
                Constants.HttpsConstants.parseLoginTypeFromAttrs(attrs));
        user.userInfo = new UserInfo(bound, data.optBoolean("has_pass"), data.optBoolean("identified"));
        // Types and names are taken from the same array, so they match one answer.
        user.userInfo.putBoundNames(array);
        UserManager userManager = (UserManager) SDKRuntime.getInstance().getManager(0);
        userManager.saveUser(user);
        // Once this is stored, the next login's firstLogin is false.
        userManager.saveLoginInfo(new LoginInfo(user));
        AppTokenCache.INSTANCE.save(user.getAppUid(), user.getAppToken());
    }
}
