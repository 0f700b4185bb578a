package com.galnotra.sdk;

/**
 * A reporter of the older shape, created in two steps: in the game's main process and in the
 * SDK's process. Here the SDK runs in the game's process, so it is created with both.
 */
public abstract class BaseReporter extends BaseReportHandler {

    @Override
    public void onCreate() {
        // The main-process step runs first, then the SDK-process one, as a two-process setup would
        // order them.
        onCreateInMainProcess();
        onCreateInSDKProcess();
    }

    protected void onCreateInMainProcess() {
    }

    protected void onCreateInSDKProcess() {
    }
}
