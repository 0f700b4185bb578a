/*
 * Downloads a URL and decodes it into a Bitmap on the loader's single-thread executor, so loads
 * are served one at a time in call order. The outcome is posted to the main looper. onLoaded
 * receives the bitmap. onFailure is called for a non-200 status, for data that does not decode, or
 * for any exception.
 */
package support.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Fetches an image from a URL, off the main thread. */
public class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();
    private final TaskExecutor executor = new TaskExecutor();

    public interface LoadCallback {
        void onFailure();

        void onLoaded(Bitmap bitmap);
    }

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public void load(Context context, final String url, final LoadCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                // The outcome is tracked apart from the bitmap, so each path ends in exactly one
                // callback.
                boolean failed = false;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream in = connection.getInputStream();
                        bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                        // decodeStream returns null for bytes that are not an image, and that
                        // counts as a failure too.
                        failed = bitmap == null;
                    } else {
                        failed = true;
                    }
                } catch (Exception e) {
                    failed = true;
                } finally {
                    if (connection != null) {
                        // The connection is released on success, failure and exception alike.
                        connection.disconnect();
                    }
                }
                // Copied into final locals because the posted anonymous Runnable can only capture
                // final variables.
                final Bitmap loaded = bitmap;
                final boolean failure = failed;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure) {
                            callback.onFailure();
                        } else {
                            callback.onLoaded(loaded);
                        }
                    }
                });
            }
        });
    }
}
