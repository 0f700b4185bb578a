/*
 * Declares the params of identity verification: an ID number and a name.
 */
package com.galnotra.sdk.withoutui.interfaces.bean;

public interface IIdentifyParams {
    String getIdNumber();
    String getName();
}
