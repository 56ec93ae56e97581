/* Stand-in for the internal utility library com.bytedance.common.utility (not served): only the members this app calls. */
package com.bytedance.common.utility.b;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A task started on the shared background pool: either the given Runnable or the run() of a
 * subclass. lowPriority runs it on a background-priority thread.
 */
public class e implements Runnable {
    private static final AtomicInteger COUNT = new AtomicInteger();
    private static final ExecutorService NORMAL = Executors.newCachedThreadPool(factory(Thread.NORM_PRIORITY));
    private static final ExecutorService LOW = Executors.newCachedThreadPool(factory(Thread.MIN_PRIORITY));

    private final Runnable runnable;
    private final String name;
    private final boolean lowPriority;

    public e(Runnable runnable, String name, boolean lowPriority) {
        this.runnable = runnable;
        this.name = name;
        this.lowPriority = lowPriority;
    }

    public e(String name, boolean lowPriority) {
        this(null, name, lowPriority);
    }

    public e(boolean lowPriority) {
        this(null, null, lowPriority);
    }

    public e() {
        this(null, null, false);
    }

    private static ThreadFactory factory(final int priority) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "ThreadPlus-" + COUNT.incrementAndGet());
                thread.setDaemon(true);
                thread.setPriority(priority);
                return thread;
            }
        };
    }

    public void start() {
        (lowPriority ? LOW : NORMAL).execute(new Runnable() {
            @Override
            public void run() {
                Thread current = Thread.currentThread();
                String old = current.getName();
                if (name != null) {
                    current.setName(name);
                }
                try {
                    e.this.run();
                } finally {
                    current.setName(old);
                }
            }
        });
    }

    @Override
    public void run() {
        if (runnable != null) {
            runnable.run();
        }
    }
}
