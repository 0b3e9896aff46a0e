package com.torronex.gthkt.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

//后台任务线程池
public class ThreadPool {
    private static volatile ThreadPool sInstance;

    private final ExecutorService mExecutorService;

    private ThreadPool() {
        // Idle threads end after 60 s, so nothing is kept alive while the pool is unused.
        mExecutorService = Executors.newCachedThreadPool();
    }

    public static ThreadPool getInstance() {
        if (sInstance == null) {
            synchronized (ThreadPool.class) {
                if (sInstance == null) {
                    sInstance = new ThreadPool();
                }
            }
        }
        return sInstance;
    }

    public void execute(Runnable runnable) {
        mExecutorService.execute(runnable);
    }
}
