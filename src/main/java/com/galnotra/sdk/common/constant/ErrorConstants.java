package com.galnotra.sdk.common.constant;

/** The error codes of the SDK; WithoutUIConstants adds those of the without-UI API. */
public interface ErrorConstants {
}
