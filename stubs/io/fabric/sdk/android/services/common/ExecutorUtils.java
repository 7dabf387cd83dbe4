package io.fabric.sdk.android.services.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for Fabric's ExecutorUtils (io.fabric.sdk.android:fabric, not served): named threads and the
 * orderly shutdown of an executor when the process exits.
 */
public final class ExecutorUtils {

    private ExecutorUtils() {
    }

    /** Threads named after the template and a count that starts at 1, e.g. "name1", "name2". */
    public static ThreadFactory getNamedThreadFactory(final String threadNameTemplate) {
        final AtomicLong count = new AtomicLong(1);
        return runnable -> {
            Thread thread = Executors.defaultThreadFactory().newThread(runnable);
            thread.setName(threadNameTemplate + count.getAndIncrement());
            return thread;
        };
    }

    /**
     * At shutdown the executor stops taking work and gets the given time to finish what it has; then
     * what still runs is interrupted.
     */
    public static void addDelayedShutdownHook(final String serviceName, final ExecutorService service,
                                              final long terminationTimeout, final TimeUnit timeUnit) {
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            service.shutdown();
            try {
                if (!service.awaitTermination(terminationTimeout, timeUnit)) {
                    service.shutdownNow();
                }
            } catch (InterruptedException e) {
                service.shutdownNow();
            }
        }, "Crashlytics Shutdown Hook for " + serviceName));
    }
}
