/*
 * The guest id is kept in the SDK database under guest_id. The first login makes a random UUID and
 * saves it, and later logins reuse the saved one. It is sent as player_id before the base class
 * handles the login.
 */
package com.galnotra.sdk.base.strategy.login;

import android.app.Activity;

import com.galnotra.sdk.DbHelper;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.common.constant.LoginType;

import java.util.Map;
import java.util.UUID;

/** The guest login: the account belongs to this installation of the game. */
public class QuickLoginStrategy extends BaseLoginStrategy {
    private static final String KEY_GUEST_ID = "guest_id";

    public QuickLoginStrategy(Activity activity, LoginType type, LoginStrategyListener listener) {
        super(activity, type, listener);
    }

    @Override
    public void login(Map<String, String> params) {
        DbHelper db = (DbHelper) SDKRuntime.getInstance().getDBHelper(0);
        String guestId = db.get(KEY_GUEST_ID);
        if (guestId == null) {
            guestId = UUID.randomUUID().toString();
            db.put(KEY_GUEST_ID, guestId);
        }
        // This overwrites any player_id that came from the login info.
        params.put("player_id", guestId);
        super.login(params);
    }
}
