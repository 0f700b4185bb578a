package support.core.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs work off the main thread, one task after another. */
public class TaskExecutor {
    /**
     * One thread with an unbounded queue, so tasks run in the order they were submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
