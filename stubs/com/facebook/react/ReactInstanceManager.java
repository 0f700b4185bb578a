/*
 * Stand-in for React Native's ReactInstanceManager (React Native is a vendor runtime, not in this
 * build): it follows its host activity through resume, pause and destroy as the real one does, and
 * having no JavaScript UI to handle back, hands back to the host's default handler. Dev support is
 * off, as in a release build, so the dev options dialog does not show.
 */
package com.facebook.react;

import android.app.Activity;

import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

public class ReactInstanceManager {
    private LifecycleState lifecycleState = LifecycleState.BEFORE_CREATE;
    private Activity currentActivity;
    private DefaultHardwareBackBtnHandler defaultBackButtonHandler;

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonHandler) {
        currentActivity = activity;
        this.defaultBackButtonHandler = defaultBackButtonHandler;
        lifecycleState = LifecycleState.RESUMED;
    }

    public void onHostPause(Activity activity) {
        // A pause from another activity is silently ignored here; React Native asserts that it is
        // the current one.
        if (activity == currentActivity) {
            lifecycleState = LifecycleState.BEFORE_RESUME;
        }
    }

    public void onHostDestroy() {
        currentActivity = null;
        defaultBackButtonHandler = null;
        lifecycleState = LifecycleState.BEFORE_CREATE;
    }

    public void destroy() {
        onHostDestroy();
    }

    public void onBackPressed() {
        if (defaultBackButtonHandler != null) {
            defaultBackButtonHandler.invokeDefaultOnBackPressed();
        }
    }

    public void showDevOptionsDialog() {
    }

    public LifecycleState getLifecycleState() {
        return lifecycleState;
    }

    /** the activity hosting the UI now (React Native's ReactContext.getCurrentActivity) */
    public Activity getCurrentActivity() {
        return currentActivity;
    }
}
