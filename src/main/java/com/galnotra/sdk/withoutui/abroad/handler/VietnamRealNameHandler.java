package com.galnotra.sdk.withoutui.abroad.handler;

import com.galnotra.sdk.a3;
import com.galnotra.sdk.b1;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.util.ParamsUtils;
import com.galnotra.sdk.l1;
import com.galnotra.sdk.withoutui.interfaces.callback.IdentifyCallback;
import com.galnotra.sdk.withoutui.interfaces.impl.BaseAccountImpl;

import java.util.Map;

public class VietnamRealNameHandler extends BaseAccountImpl<IdentifyCallback> {

    public final a3 mIdentifyObserver = new a3() {
        @Override
        public void onFail(int type, int code, Map<String, String> extend) {
            SDKRuntime.getInstance().deleteObserver(mIdentifyObserver);
            getCallback().onFail(code, "");
        }

        @Override
        public void onSuccess(int type,int code, Map<String, String> extend) {
            SDKRuntime.getInstance().deleteObserver(mIdentifyObserver);
            User user = ((l1) SDKRuntime.getInstance().getManager(0)).a();
            if (user == null) {
                getCallback().onFail(10020002,"");
            } else {
                getCallback().onSuccess(user);
            }
        }
    };

    /**
     * 针对越南市场身份认证接口
     */
    public void identityForVi(String realname, String idCardFront, String idCard,
                              String cityId, String districtId, String landscapeId,
                              String detailAddress, String idCardBack,
                              IdentifyCallback callback) {
        if (callback == null) {
            return;
        }
        setCallback(callback);

        // 证件号须为 9 位或 12 位数字
        if (!ParamsUtils.isNumeric(idCard) || !((idCard.length() == 9 || idCard.length() == 12))) {
            callback.onFail(10021002, "");
            return;
        }

        SDKRuntime.getInstance().addObserver(mIdentifyObserver, 0);
        ((b1) SDKRuntime.getInstance().getHandler(14)).a(realname, idCardFront, idCard, cityId, districtId, landscapeId, detailAddress, idCardBack);
    }
}
