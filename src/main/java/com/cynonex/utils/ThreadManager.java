/*
 * Sends background work to four shared executors created when the class loads. A single thread
 * runs tasks in strict order, a cached pool grows on demand, a fixed pool has five threads, and a
 * five-thread scheduler handles delayed and repeating tasks. This class never shuts these
 * executors down.
 */
package com.cynonex.utils;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ThreadManager {
    private static final ExecutorService THREAD_POOL_FIXED =
            Executors.newFixedThreadPool(5);
    private static final ScheduledExecutorService TIMER_SERVICE =
            Executors.newScheduledThreadPool(5);

    /**
     * Tasks given to executeSingleThread(Runnable) run one at a time in submission order.
     */
    private static final ExecutorService SINGLE_THREAD =
            Executors.newSingleThreadExecutor();
    private static final ExecutorService THREAD_POOL =
            Executors.newCachedThreadPool();

    public static void executeSingleThread(Runnable runnable) {
        SINGLE_THREAD.execute(runnable);
    }

    /**
     * A null executor makes this create and return a new single-thread executor. The caller can
     * pass it back to keep later tasks in order, and must shut it down itself.
     */
    public static ExecutorService executeSingleThread(Runnable r, ExecutorService singleExecutor) {
        if (singleExecutor == null) {
            singleExecutor = Executors.newSingleThreadExecutor();
        }
        singleExecutor.execute(r);
        return singleExecutor;
    }

    public static void execute(Runnable r) {
        THREAD_POOL.execute(r);
    }

    /**
     * true sends the task to the five-thread fixed pool, false to the unbounded cached pool.
     */
    public static void execute(Runnable r, boolean singleThread) {
        if(singleThread){
            THREAD_POOL_FIXED.execute(r);
        }else{
            THREAD_POOL.execute(r);
        }
    }

    /**
     * All submit overloads share the fixed pool, so at most five tasks run at once and the rest
     * wait in its queue.
     */
    public static <T> Future<T> submit(Callable<T> c) {
        return THREAD_POOL_FIXED.submit(c);
    }

    public static Future<?> submit(Runnable r) {
        return THREAD_POOL_FIXED.submit(r);
    }

    public static <T> Future<T> submit(Runnable r, T result) {
        return THREAD_POOL_FIXED.submit(r, result);
    }

    /**
     * Delays and periods are in milliseconds.
     */
    public static ScheduledFuture<?> schedule(Runnable r, long delay) {
        return TIMER_SERVICE.schedule(r, delay, TimeUnit.MILLISECONDS);
    }

    public static <V> ScheduledFuture<V> schedule(Callable<V> c, long delay) {
        return TIMER_SERVICE.schedule(c, delay, TimeUnit.MILLISECONDS);
    }

    /**
     * A fixed rate counts from each start: initDelay 100 and period 1000 give runs at 100, 1100
     * and 2100 ms, and an overrun delays the next run instead of overlapping it. A fixed delay
     * counts from each finish. An exception thrown by the task stops all later runs.
     */
    public static ScheduledFuture<?> scheduleAtFixedRate(Runnable r, long initDelay, long period){
        return TIMER_SERVICE.scheduleAtFixedRate(r, initDelay, period, TimeUnit.MILLISECONDS);
    }

    public static ScheduledFuture<?> scheduleWithFixedDelay(Runnable r, long initDelay, long period){
        return TIMER_SERVICE.scheduleWithFixedDelay(r, initDelay, period, TimeUnit.MILLISECONDS);
    }

}
