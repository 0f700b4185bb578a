package com.galnotra.sdk.base.strategy.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.galnotra.sdk.DialogFactory;
import com.galnotra.sdk.common.constant.LoginType;

import java.util.Map;

public class MobileLoginStrategy extends BaseLoginStrategy {

    public MobileLoginStrategy(Activity context, LoginType type, LoginStrategyListener loginStrategyListener) {
        super(context, type, loginStrategyListener);
    }

    @Override
    public View createLoginView(int key) {
        return null;
    }

    @Override
    public void login(Map<String, String> params) {
        if (params == null || !params.containsKey("player_id") || !params.containsKey("pass")) {
            notifyResult(false, 10020006, params);

        } else {

            // 输入有效
            if (!TextUtils.isEmpty(params.get("player_id"))
                    && !TextUtils.isEmpty(params.get("pass"))) {

                loginData.putString("user_name", params.get("player_id"));
                notifyResult(true, 0, params);
            } else {
                notifyResult(false, 10020007,params);
            }

        }
    }

    @Override
    public void notifyResult(boolean res, int msgCode ,final Map<String, String> params) {

        if (!res && dialogEnabled) {
            final int code = msgCode;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Activity activity = getActivity();
                    if (activity != null) {

                        DialogFactory.showError(activity,code);
                    }
                }
            });
        }
        super.notifyResult(res, msgCode,params);


    }
}
