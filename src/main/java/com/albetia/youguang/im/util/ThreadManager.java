/*
 * Lazily creates one fixed pool of three threads that all callers share.
 */
package com.albetia.youguang.im.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The IM background pool (sending, database reads). */
public class ThreadManager {
    private static ExecutorService sPool;

    /**
     * Synchronized so that concurrent first calls create only one pool; nothing here ever shuts
     * the pool down.
     */
    public static synchronized ExecutorService getPool() {
        if (sPool == null) {
            sPool = Executors.newFixedThreadPool(3);
        }
        return sPool;
    }
}
