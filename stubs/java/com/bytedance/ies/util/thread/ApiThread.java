/* Stand-in for the internal thread utility com.bytedance.ies.util.thread (not served): only the members this app calls. */
package com.bytedance.ies.util.thread;

/** A named worker thread: subclasses put the work in run(); e() starts it. */
public abstract class ApiThread implements Runnable {
    public enum Priority { LOW, NORMAL, HIGH }

    private final String name;
    private final Priority priority;

    public ApiThread(String name, Priority priority) {
        this.name = name == null ? "ApiThread" : name;
        this.priority = priority == null ? Priority.NORMAL : priority;
    }

    /** Starts run() on a new daemon thread. */
    public void e() {
        Thread t = new Thread(this, name);
        t.setDaemon(true);
        t.setPriority(priority == Priority.LOW ? Thread.MIN_PRIORITY
                : priority == Priority.HIGH ? Thread.MAX_PRIORITY : Thread.NORM_PRIORITY);
        t.start();
    }
}
