/*
 * Gives the process one cached thread pool through getInstance, which builds the holder under the
 * class lock the first time. executorService and executor refer to that same pool, so shutting
 * down either one stops both.
 */
package app.tracking;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Process-wide singleton holding the one pool that runs every tracking task. executor and
 * executorService are the same pool.
 */
public final class TaskExecutor {

    public static volatile TaskExecutor instance;

    // fields
    public final ExecutorService executorService;
    public final ExecutorService executor;

    public TaskExecutor() {
        if (instance != null) {
            throw new RuntimeException(
                "Use getInstance() method to get the single instance of this class.");
        }
        executorService = Executors.newCachedThreadPool();
        executor = executorService;
    }

    // methods
    public static TaskExecutor getInstance() {
        // The unlocked check skips the lock once instance is set. The second check under the lock
        // keeps two threads that both saw null from building two pools.
        if (instance == null) {
            synchronized (TaskExecutor.class) {
                if (instance == null) {
                    instance = new TaskExecutor();
                }
            }
        }
        return instance;
    }
}
