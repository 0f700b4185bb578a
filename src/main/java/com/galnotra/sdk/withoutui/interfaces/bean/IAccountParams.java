/*
 * Declares the params of an account login, exposing only its login type.
 */
package com.galnotra.sdk.withoutui.interfaces.bean;

import com.galnotra.sdk.common.constant.LoginType;

public interface IAccountParams {
    LoginType getType();
}
