/* Stand-in for the native chat engine's Java side (JNI, not in this build): it only keeps whether a chat screen has the engine active, and closes the React Native chat UI when asked. */
package sh.lilith.lilithchat.jni;

import android.app.Activity;

import sh.lilith.lilithchat.react.common.ReactManager;

public class LilithChatInternal {
    private static final CallController CALL_CONTROLLER = new CallController();
    private static boolean active;

    public static void setActive(boolean active) {
        LilithChatInternal.active = active;
    }

    public static boolean isActive() {
        return active;
    }

    public static CallController getCallController() {
        return CALL_CONTROLLER;
    }

    /** the engine's hold on the chat UI */
    public static class CallController {
        /** closes the chat UI: the activity hosting the React Native UI finishes */
        public void closeUi() {
            Activity host = ReactManager.getInstance().getReactInstanceManager().getCurrentActivity();
            if (host != null) {
                host.finish();
            }
        }
    }
}
