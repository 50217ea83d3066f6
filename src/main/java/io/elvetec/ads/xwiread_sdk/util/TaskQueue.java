package io.elvetec.ads.xwiread_sdk.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs the added tasks one after another on a single background thread, in the order they were
 * added. Used for impressions, which do network I/O and are started from the main thread.
 */
public class TaskQueue {

    private static class Holder {
        private static final TaskQueue INSTANCE = new TaskQueue();
    }

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "ElvetecTaskQueue");
            t.setDaemon(true);
            return t;
        }
    });

    private TaskQueue() {
    }

    public static TaskQueue getInstance() {
        return Holder.INSTANCE;
    }

    public void addTask(Runnable task) {
        mExecutor.execute(task);
    }
}
