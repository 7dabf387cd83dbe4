/*
 * Lazily builds two shared thread pools: a network pool with 10 core threads and a background pool
 * with 2. Each pool wraps a ThreadPoolExecutor that is rebuilt if it is found shut down. Callers
 * reach the single AppExecutors object through Holder.instance and then call a getter. The getter
 * creates its pool on first use and returns that same pool afterwards.
 */
package app.core;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程执行池。
 *
 */
public class AppExecutors {
    /**
     * 核心线程数为 10 的线程池。
     */
    public volatile ThreadPool networkPool;

    /**
     * 核心线程数为 2 的线程池。
     */
    public volatile ThreadPool backgroundPool;


    /**
     * @return 核心线程数为 10 的线程池，首次调用时创建
     */
    public ThreadPool getNetworkPool() {

        // Double-checked locking: the volatile field lets later calls skip the lock. The second
        // check inside the lock stops two racing threads from each building a pool. Both getters
        // lock on AppExecutors.class.
        if (networkPool == null) {
            synchronized (AppExecutors.class) {
                if (networkPool == null) {
                    networkPool = new ThreadPool(10, 10, 5L);
                }
            }
        }
        return networkPool;
    }

    /**
     * @return 核心线程数为 2 的线程池，首次调用时创建
     */
    public ThreadPool getBackgroundPool() {
        if (backgroundPool == null) {
            synchronized (AppExecutors.class) {
                if (backgroundPool == null) {
                    backgroundPool = new ThreadPool(2, 3, 5L);
                }
            }
        }
        return backgroundPool;
    }

    public static class ThreadPool {
        /**
         * 最大线程数。
         */
        public int maxPoolSize;
        /**
         * 允许线程的空闲时间（毫秒）。
         */
        public long keepAliveTime;
        /**
         * 线程执行池的核心线程数。
         */
        public int corePoolSize;
        /**
         * 线程池对象
         */
        public ThreadPoolExecutor executor;

        public ThreadPool(int corePoolSize, int maxPoolSize, long keepAliveTime) {
            this.corePoolSize = corePoolSize;
            this.maxPoolSize = maxPoolSize;
            this.keepAliveTime = keepAliveTime;
            createExecutor();
        }

        /**
         * 执行任务，线程池已关闭时先重新创建。
         *
         * @param runnable 要执行的任务
         */
        public void execute(Runnable runnable) {
            if (runnable == null) {
                return;
            }
            // A shut-down or terminating executor would reject the task, so a new one is built
            // with the stored sizes first.
            if (executor.isShutdown() || executor.isTerminated() || executor.isTerminating()) {
                createExecutor();
            }
            executor.execute(runnable);
        }

        /**
         * The keep-alive is read as milliseconds, so with 5L idle extra threads end after 5 ms.
         * The queue has no bound, so ThreadPoolExecutor adds threads past the core count only when
         * the queue refuses a task.
         */
        public final void createExecutor() {
            executor = new ThreadPoolExecutor(corePoolSize,
                    maxPoolSize, keepAliveTime, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue(), Executors.defaultThreadFactory(),
                    new ThreadPoolExecutor.AbortPolicy());
        }
    }

    /**
     * The instance is created when Holder is first initialized, on the first read of
     * Holder.instance.
     */
    public static class Holder {
        public static AppExecutors instance = new AppExecutors();
    }
}
