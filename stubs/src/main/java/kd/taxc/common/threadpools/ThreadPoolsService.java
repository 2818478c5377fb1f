// Replacement for the tax cloud's shared module (kd.taxc.common): runs a task's parts on worker threads.
package kd.taxc.common.threadpools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

public final class ThreadPoolsService {

    private static final int MAX_THREADS = 8;
    private static final ThreadPoolsService INSTANCE = new ThreadPoolsService();

    private ThreadPoolsService() {
    }

    public static ThreadPoolsService getInstance() {
        return INSTANCE;
    }

    /**
     * Runs {@code task.executor(part)} for every part of {@code task.getValue()} and gives one
     * future a part, in order. The workers are made for the call by the calling thread, so they
     * inherit its inheritable thread-locals; they end when the parts are done.
     */
    public List<Future<Object>> submitReturnFuture(Task task) {
        List<?> parts = task.getValue();
        if (parts == null || parts.isEmpty()) {
            return Collections.emptyList();
        }
        AtomicInteger count = new AtomicInteger();
        ExecutorService pool = Executors.newFixedThreadPool(Math.min(MAX_THREADS, parts.size()), r -> {
            Thread t = new Thread(r, "taxc-threadpools-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
        List<Future<Object>> futures = new ArrayList<>(parts.size());
        try {
            for (Object part : parts) {
                futures.add(pool.submit(() -> task.executor(part)));
            }
        } finally {
            pool.shutdown();
        }
        return futures;
    }
}
