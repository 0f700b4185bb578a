package sh.lilith.lilithchat.sdk;

import android.content.Context;

/** Whether the chat SDK is started (open.LilithChat.init), and the application it runs in. */
public class SdkManager {
    private static final SdkManager INSTANCE = new SdkManager();
    private Context context;
    private boolean initialized;

    public static SdkManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, boolean initialized) {
        // Keeps the application context, not the one passed in, so an activity passed here is not
        // held on to.
        this.context = context.getApplicationContext();
        this.initialized = initialized;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public Context getContext() {
        return context;
    }
}
