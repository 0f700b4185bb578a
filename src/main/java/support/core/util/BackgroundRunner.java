/*
 * Runs a Task on a new thread for every call and posts its return value to the main looper, where
 * the callback receives it. Because each call starts its own thread, several runs can overlap and
 * finish in any order.
 */
package support.core.util;

import android.os.Handler;
import android.os.Looper;

/** Runs a task off the main thread and hands its result back on the main thread. */
public final class BackgroundRunner {

    public interface Task<P, R> {
        R doInBackground(P... params);
    }

    public interface ResultCallback<R> {
        void onResult(R result);
    }

    private BackgroundRunner() {
    }

    public static <P, R> void run(final Task<P, R> task, final ResultCallback<R> callback, final P[] params) {
        // Bound to the main looper rather than the caller's, so run works from any thread.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final R result = task.doInBackground(params);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                });
            }
        }).start();
    }
}
