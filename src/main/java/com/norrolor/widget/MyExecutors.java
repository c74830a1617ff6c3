/*
 * Process-wide singleton around a fixed pool of 15 threads. submit queues work, so at most 15
 * tasks run at once and the rest wait. getInstace is synchronized, so only one pool is created.
 */
package com.norrolor.widget;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 全局线程池类
 */
public class MyExecutors {
    private static ExecutorService executorService;
    private static MyExecutors instance;

    private MyExecutors() {
        // The pool is stored in a static field but is assigned only here, when the singleton is
        // first built.
        executorService = Executors.newFixedThreadPool(15);
    }

    public synchronized static MyExecutors getInstace() {
        if (instance == null) {
            instance = new MyExecutors();
        }

        return instance;
    }

    public void submit(Runnable action) {
        executorService.submit(action);
    }
}
