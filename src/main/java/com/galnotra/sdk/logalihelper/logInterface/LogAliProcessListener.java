package com.galnotra.sdk.logalihelper.logInterface;

/** A listener a game may hand the Aliyun log centers; they keep it. */
public interface LogAliProcessListener {
}
