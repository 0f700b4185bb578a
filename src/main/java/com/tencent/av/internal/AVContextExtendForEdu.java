/*
 * Forwards education-specific settings and queries to native code for the AVContext held by the
 * AVContextExtend superclass. Every public method first reads getContext(). When it is null,
 * setters do nothing and getters return a fixed default (0 or an empty string), so these wrappers
 * never call native code without a context.
 */
package com.tencent.av.internal;

import com.tencent.av.sdk.AVContext;

public class AVContextExtendForEdu extends AVContextExtend{

    /**
     * Each native method receives the context as an argument rather than looking it up, and the
     * public wrappers pass only a non-null getContext() result.
     */
    native void setExtraDataNative(AVContext context, byte [] data);
    native void setAuthTypeNative(AVContext context, int authType);
    native void setBussTypeNative(AVContext context, int bussType);
    native int getLastEnterServerErrorCodeNative(AVContext context);
    native String getLastEnterServerRetMessageNative(AVContext context);
    native String getLogPathNative(AVContext context);

    /****************************外部调用API***************************************/

    /**
     * @brief 设置业务扩展的字段
     * @param data 业务扩展数据
     */
    public void setExtraData(byte [] data) {
        if (super.getContext() != null) setExtraDataNative(super.getContext(), data);
    }

    /**
     *@brief 设置授权类型
     *@param authType 鉴权类型
     */
    public void setAuthType(int authType) {
        if (super.getContext() != null) setAuthTypeNative(super.getContext(), authType);
    }

    /**
     *@brief 设置业务类型
     *@param bussType 业务类型
     */
    public void setBussType(int bussType) {
        if (super.getContext() != null) setBussTypeNative(super.getContext(), bussType);
    }

    /**
     *@brief 获取上次进房时服务器返回的错误码
     *@return 错误码，没有上下文时返回0
     */
    public int getLastEnterServerErrorCode() {
        return super.getContext() != null ? getLastEnterServerErrorCodeNative(super.getContext()) : 0;
    }

    /**
     *@brief 获取上次进房时服务器返回的信息
     *@return 返回信息，没有上下文时返回空字符串
     */
    public String getLastEnterServerRetMessage() {
        return super.getContext() != null ? getLastEnterServerRetMessageNative(super.getContext()) : "";
    }

    /**
     * Returns an empty string when there is no context, the same default
     * getLastEnterServerRetMessage uses.
     */
    public String getLogPath() {
        return super.getContext() != null ? getLogPathNative(super.getContext()) : "";
    }
}
