/*
 * Maps an auto or quick login failure code to local handling. Codes 11027 and 11028 launch a
 * captcha that reports to the given listener, and 11029 shows a short centered toast. Only other
 * codes return true, telling the caller its login UI should handle them.
 */
package com.galnotra.sdk.withoutui.abroad.utils;

import android.app.Activity;
import android.widget.Toast;

import com.galnotra.sdk.R;
import com.galnotra.sdk.common.widget.CommonToast;
import com.galnotra.sdk.CaptchaManager;

import java.util.Map;

public class CommonResultHandler {

    /**
     * 自动登录，快速登录失败统一处理
     * @return 是否由登录界面统一处理
     */
    public static boolean handleAutoAndQuickLoginFail(Activity activity, int errorCode, Map<String, String> extend
            , boolean isAutologin, CaptchaManager.Listener captchaCallback) {
        boolean handleByUi = false;
        switch (errorCode) {
            case 11028:
            case 11027:
                // The captcha uses provider "qq" with empty extra fields; isAutologin and extend
                // are not read by any branch.
                CaptchaManager.getInstance().startCaptcha(activity, "qq", "", "", "", false, captchaCallback);
                break;
            case 11029:
                CommonToast.makeCommonText(activity, activity.getString(R.string.lilith_sdk_server_captcha_limit), Toast.LENGTH_SHORT).showAtCenter();
                break;
            default:
                handleByUi = true;
        }
        return handleByUi;
    }
}
