package sh.lilith.lilithchat.sdk;

import sh.lilith.lilithchat.common.log.Logger;

/** The chat SDK's foreground: started while a chat screen is open, stopped when it closes. */
public class SdkLifecycle {
    private static boolean started;

    /**
     * Repeated calls just set the flag again and log again.
     */
    public static void start() {
        started = true;
        Logger.log("chat SDK started");
    }

    public static void stop() {
        started = false;
        Logger.log("chat SDK stopped");
    }
}
