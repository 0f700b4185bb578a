/*
 * Fetches the FAQ list in the background and hands each outcome to Observers as a LoadResult,
 * keeping it in lastResult for readers that come later. getInstance builds a new manager, which
 * starts loading at once, whenever the SDK's application context is not the one the current
 * manager holds. A successful response stores the version and the raw faqs array in Preferences.
 * Any failure instead parses that stored array and reports success false, with an empty list when
 * nothing was stored or the stored data does not parse. Loads run one at a time on the manager's
 * executor thread, and observers are called on that thread.
 */
package support.core.faq;

import android.content.Context;

import com.galnotra.sdk.common.util.HttpUtil;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONObject;

import support.core.config.SupportConfig;
import support.core.storage.Preferences;
import support.core.util.TaskExecutor;

/**
 * Loads the FAQ from the support server and tells its observers with a LoadResult. The last list
 * is kept on the device: when a load fails, the kept one is handed on.
 */
public class FaqManager extends Observable {
    private static FaqManager instance;
    private final Context context;
    private final TaskExecutor executor = new TaskExecutor();
    /**
     * Volatile because it is written on the executor thread and read from other threads, such as
     * the UI thread.
     */
    private volatile LoadResult lastResult;

    public static class Faq {
        public final String title;
        public final String body;

        public Faq(String title, String body) {
            this.title = title;
            this.body = body;
        }
    }

    public static class LoadResult {
        public final boolean success;
        public final List<Faq> faqs;

        public LoadResult(boolean success, List<Faq> faqs) {
            this.success = success;
            this.faqs = faqs;
        }
    }

    private FaqManager(Context context) {
        this.context = context;
    }

    /** the manager of the running app; it starts loading when it is made */
    public static synchronized FaqManager getInstance() {
        Context context = SupportConfig.getInstance().getContext();
        // The check compares contexts by identity. A changed context replaces the manager, and the
        // old manager's observers do not move to the new one.
        if (instance == null || instance.context != context) {
            instance = new FaqManager(context);
            instance.reload();
        }
        return instance;
    }

    public LoadResult getLastResult() {
        return lastResult;
    }

    public void reload() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                LoadResult result = load();
                // Set before notifying, so an observer that calls getLastResult sees this result.
                lastResult = result;
                // Observable calls its observers only after setChanged.
                setChanged();
                notifyObservers(result);
            }
        });
    }

    private LoadResult load() {
        Preferences prefs = Preferences.getInstance();
        try {
            URL url = new URL(SupportConfig.getInstance().getString("support_host") + "/api/support/faqs");
            HttpUtil.Response response = HttpUtil.getHttpRequestSync(url, null, 0);
            // A null response, a non-success status or any exception below falls through to the
            // stored copy.
            if (response != null && response.isSuccess()) {
                JSONObject data = new JSONObject(response.getResponseMsg());
                // Parsing and the version read both happen before anything is written. If either
                // throws, neither stored key changes.
                List<Faq> faqs = parse(data.getJSONArray("faqs"));
                prefs.putInt("stored_faq_version", data.getInt("version"));
                prefs.putString("stored_faqs", data.getJSONArray("faqs").toString());
                return new LoadResult(true, faqs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<Faq> stored = Collections.emptyList();
        try {
            String json = prefs.getString("stored_faqs");
            if (json != null) {
                stored = parse(new JSONArray(json));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // success stays false even when a stored list was found, so fresh data can be told from
        // kept data.
        return new LoadResult(false, stored);
    }

    private static List<Faq> parse(JSONArray array) throws Exception {
        List<Faq> faqs = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject faq = array.getJSONObject(i);
            // A missing title throws and fails the whole parse. A missing body becomes the empty
            // string through optString.
            faqs.add(new Faq(faq.getString("title"), faq.optString("body")));
        }
        return faqs;
    }
}
