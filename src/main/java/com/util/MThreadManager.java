package com.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the main thread on a cached pool, so a long-running task (a poll loop) does not
 * hold up the ones submitted after it.
 */
public class MThreadManager {

    private static MThreadManager manager;

    private final ExecutorService executor = Executors.newCachedThreadPool();

    private MThreadManager() {
    }

    public static synchronized MThreadManager getInstant() {
        if (manager == null) {
            manager = new MThreadManager();
        }
        return manager;
    }

    public void run(Runnable runnable) {
        executor.execute(runnable);
    }
}
