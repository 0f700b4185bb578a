/*
 * Sends the Vietnamese identity form to the account server and, on success, marks the stored user
 * as identified before telling observers.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.model.User;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** Handler 14: the Vietnamese real-name form of the logged-in user. */
public class RealNameSubmitter extends BaseHandler {
    /**
     * Sent as the first element of each MASK_REAL_NAME report, ahead of success, code and the
     * request parameters.
     */
    public static final int ACTION_REAL_NAME = 1;

    public void submit(String realName, String birthday, String idNumber, String sex, String idPlace, String idDate,
                       String email, String phone) {
        final Map<String, String> params = new HashMap<>();
        params.put("real_name", realName);
        params.put("birthday", birthday);
        params.put("id_number", idNumber);
        params.put("sex", sex);
        params.put("id_place", idPlace);
        params.put("id_date", idDate);
        params.put("email", email);
        params.put("phone", phone);
        putCurrentUser(params);
        request("/api/sdk/account/identify_vietnam", params, new ResultListener() {
            @Override
            public void onResult(boolean success, int code, JSONObject data) {
                // The user is fetched when the answer arrives, not when the form is sent, so if
                // there is no user by then nothing is saved.
                UserManager userManager = (UserManager) SDKRuntime.getInstance().getManager(0);
                User user = userManager.getUser();
                if (success && user != null) {
                    // the screens show the user as identified from now on
                    user.userInfo.setIdentified(true);
                    userManager.saveUser(user);
                }
                // Observers are told after the save, so a listener that reads the user sees the
                // identified flag already set.
                notifyObservers(SDKObserver.MASK_REAL_NAME, ACTION_REAL_NAME, success, code, params);
            }
        });
    }
}
