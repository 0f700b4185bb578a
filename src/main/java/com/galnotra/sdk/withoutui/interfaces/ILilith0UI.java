package com.galnotra.sdk.withoutui.interfaces;

import android.app.Activity;
import android.content.Intent;

import com.galnotra.sdk.withoutui.interfaces.account.IActiveAccount;
import com.galnotra.sdk.withoutui.interfaces.account.IBind;
import com.galnotra.sdk.withoutui.interfaces.account.ICancelAccount;
import com.galnotra.sdk.withoutui.interfaces.account.ICheckAccount;
import com.galnotra.sdk.withoutui.interfaces.account.IIdentify;
import com.galnotra.sdk.withoutui.interfaces.account.ILogin;
import com.galnotra.sdk.withoutui.interfaces.account.IPassword;
import com.galnotra.sdk.withoutui.interfaces.account.IResetLogin;
import com.galnotra.sdk.withoutui.interfaces.account.ISendEmailCode;
import com.galnotra.sdk.withoutui.interfaces.account.ISendPhoneCode;
import com.galnotra.sdk.withoutui.interfaces.callback.HeartBeatCallback;

/**
 * General interface for interaction SDK with game in non UI.
 *
 * This interface combines the account operations (login, bind, verification codes,
 * password, check, reset login, identify, activate and cancel account) that
 * need no SDK UI.
 */
public interface ILilith0UI extends ILogin,
        IBind,
        ISendEmailCode,
        ISendPhoneCode,
        IPassword,
        ICheckAccount,
        IResetLogin,
        IIdentify,
        IActiveAccount,
        ICancelAccount {

    /**
     * init third party login SDK, Weibo
     *
     * @param context do not support applicationContext
     */
    void initWeibo(Activity context);

    /**
     * set callback receiving heartbeat results.
     *
     * @param callback result callback, don't pass null.
     */
    void setHeartBeatCallback(HeartBeatCallback callback);

    /**
     * Your activity's {@link android.app.Activity#onActivityResult(int, int, Intent)}
     *
     * @param context pass {@link android.app.Activity},do not support applicationContext.
     * @param requestCode {@link android.app.Activity#onActivityResult(int, int, Intent)}'s requestCode.
     * @param resultCode {@link android.app.Activity#onActivityResult(int, int, Intent)}'s resultCode.
     * @param data {@link android.app.Activity#onActivityResult(int, int, Intent)}'s data.
     */
    void onActivityResult(final Activity context, int requestCode, int resultCode, Intent data);


}
