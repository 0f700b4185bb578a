/*
 * Empty marker type that bounds the callback parameter of BaseAccountImpl.
 */
package com.galnotra.sdk.withoutui.interfaces.callback;

public interface ICallback {
}
