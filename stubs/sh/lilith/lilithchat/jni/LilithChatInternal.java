/* Stand-in for the native chat engine's Java side (JNI, not in this build): it only keeps whether a chat screen has the engine active. */
package sh.lilith.lilithchat.jni;

public class LilithChatInternal {
    private static boolean active;

    public static void setActive(boolean active) {
        LilithChatInternal.active = active;
    }

    public static boolean isActive() {
        return active;
    }
}
