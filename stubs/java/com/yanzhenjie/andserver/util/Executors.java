// Stand-in for AndServer 1.x's util.Executors (com.yanzhenjie.andserver, not served at the version
// CoreThread calls): a thread pool for the requests and the main thread for the listener.
package com.yanzhenjie.andserver.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;

public class Executors {

    private static Executors instance;

    public static synchronized Executors getInstance() {
        if (instance == null) {
            instance = new Executors();
        }
        return instance;
    }

    private final ExecutorService executorService = java.util.concurrent.Executors.newCachedThreadPool();

    private Executors() {
    }

    /**
     * Runs the runnable on a worker thread.
     */
    public void execute(Runnable runnable) {
        executorService.execute(runnable);
    }

    /**
     * Posts the runnable to the main thread.
     */
    public void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
