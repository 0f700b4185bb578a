/*
 * Holds at most one ReactInstanceManager: getReactInstanceManager creates it on first call, and
 * destroy releases it and clears the field, so the next get builds a new one. Both methods are
 * synchronized, so concurrent callers share one instance.
 */
package sh.lilith.lilithchat.react.common;

import com.facebook.react.ReactInstanceManager;

/** The chat UI's React Native instance: one, made when first asked for, until destroy(). */
public class ReactManager {
    private static final ReactManager INSTANCE = new ReactManager();
    private ReactInstanceManager reactInstanceManager;

    public static ReactManager getInstance() {
        return INSTANCE;
    }

    public synchronized ReactInstanceManager getReactInstanceManager() {
        if (reactInstanceManager == null) {
            reactInstanceManager = new ReactInstanceManager();
        }
        return reactInstanceManager;
    }

    public synchronized void destroy() {
        if (reactInstanceManager != null) {
            reactInstanceManager.destroy();
            reactInstanceManager = null;
        }
    }
}
