package com.galnotra.sdk;

import android.app.Activity;
import android.content.Intent;

import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.LoginType;

/**
 * Tells the game what the UI-less account screens did, as broadcasts on the required action whose
 * extra "type" says what: 3 a login, 4 a bind, 6 a switch of account, 7 an email code sent. A success
 * carries "uid", "token" and "login_type" of the user; a failure "success" false and the error code
 * under "". A switch is also told to the SDK's observers (SDKObserver.MASK_SWITCH_ACCOUNT).
 */
public class LoginBroadcaster {
    public static final int TYPE_LOGIN = 3;
    public static final int TYPE_BIND = 4;
    public static final int TYPE_SWITCH = 6;
    public static final int TYPE_EMAIL_CODE = 7;
    private static final LoginBroadcaster INSTANCE = new LoginBroadcaster();

    public static LoginBroadcaster getInstance() {
        return INSTANCE;
    }

    private static User currentUser() {
        return ((UserManager) SDKRuntime.getInstance().getManager(0)).getUser();
    }

    private void send(Activity activity, int type, boolean success, int code, LoginType loginType) {
        Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(activity));
        // Only receivers in this app's own package get the broadcast.
        intent.setPackage(activity.getPackageName());
        intent.putExtra("type", type);
        intent.putExtra("success", success);
        User user = currentUser();
        // A success with no logged-in user carries neither "uid", "token" nor "login_type".
        if (success && user != null) {
            intent.putExtra("uid", user.getAppUid());
            intent.putExtra("token", user.getAppToken());
            intent.putExtra("login_type", user.getLoginType());
        } else if (!success) {
            // A failure carries the login type it was given, which may be null.
            intent.putExtra("login_type", loginType);
            intent.putExtra("", code);
        }
        activity.sendBroadcast(intent);
    }

    /** the login ended well: the screens close */
    public void sendLoginSuccess(Activity activity) {
        send(activity, TYPE_LOGIN, true, 0, null);
        // The broadcast goes out before the screens close.
        BaseActivity.finishAllActivities();
    }

    public void sendLoginFail(Activity activity, LoginType type, int code) {
        send(activity, TYPE_LOGIN, false, code, type);
    }

    public void sendSwitchLoginSuccess(Activity activity) {
        User user = currentUser();
        // The observers hear of the switch after the broadcast, and only when a user is logged in.
        // They get uid, token and login type.
        send(activity, TYPE_SWITCH, true, 0, null);
        if (user != null) {
            SDKRuntime.getInstance().notifyObservers(SDKObserver.MASK_SWITCH_ACCOUNT, user.getAppUid(), user.getAppToken(), user.getLoginType());
        }
        BaseActivity.finishAllActivities();
    }

    public void sendSwitchLoginFail(Activity activity, LoginType type, int code) {
        send(activity, TYPE_SWITCH, false, code, type);
        // Observers of a failed switch get (false, type, code), a different shape from the success
        // one.
        SDKRuntime.getInstance().notifyObservers(SDKObserver.MASK_SWITCH_ACCOUNT, false, type, code);
    }

    public void sendBindSuccess(Activity activity) {
        send(activity, TYPE_BIND, true, 0, null);
    }

    /** conflict: the account belongs to another player, whom the screen offers to switch to */
    public void sendBindFail(Activity activity, int code, boolean conflict) {
        // This builds its own intent: it adds "conflict" and carries no "login_type".
        Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(activity));
        intent.putExtra("type", TYPE_BIND);
        intent.putExtra("success", false);
        intent.putExtra("conflict", conflict);
        intent.putExtra("", code);
        activity.sendBroadcast(intent);
    }

    /** a screen without a view of its own: the bind's end, then the screen closes */
    public void showSuccess(Activity activity) {
        sendBindSuccess(activity);
        activity.finish();
    }

    public void showError(Activity activity, int code) {
        // A failure from these screens goes out as a bind failure, with the email login type.
        send(activity, TYPE_BIND, false, code, LoginType.TYPE_EMAIL_LOGIN);
        activity.finish();
    }

    public void showCodeSuccess(Activity activity) {
        send(activity, TYPE_EMAIL_CODE, true, 0, null);
        activity.finish();
    }

    public void showCodeError(Activity activity, int code) {
        // A failed code goes out with the email login type.
        send(activity, TYPE_EMAIL_CODE, false, code, LoginType.TYPE_EMAIL_LOGIN);
        activity.finish();
    }
}
