/*
 * Posts each tracked event as JSON to support_host plus /api/support/events. Events go through one
 * single-thread TaskExecutor, so they leave one at a time, in the order track was called, and off
 * the caller's thread. A failure is printed and that event is dropped.
 */
package support.core.event;

import com.galnotra.sdk.common.util.HttpUtil;

import java.net.URL;

import org.json.JSONObject;

import support.core.config.SupportConfig;
import support.core.util.TaskExecutor;

/** Sends what the player does on the support screens to the support server. */
public class EventTracker {
    private static final EventTracker INSTANCE = new EventTracker();
    private final TaskExecutor executor = new TaskExecutor();

    public static EventTracker getInstance() {
        return INSTANCE;
    }

    public void track(final JSONObject event) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The host is read when each event is sent, not when it is queued, so a config
                    // change also applies to events that are already waiting.
                    URL url = new URL(SupportConfig.getInstance().getString("support_host") + "/api/support/events");
                    HttpUtil.postHttpRequestSync(url, event.toString(), null, false, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
