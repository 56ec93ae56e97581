/*
 * Runs callables and runnables on new threads built with `e`. Each FutureTask is grouped under the
 * integer id of a TaskToken, so a caller can cancel the unfinished work it started.
 * `submitWithCallback` posts the result or exception to a caller's Handler as a Message with the
 * given `what`, while `execute` and `executeWithToken` only run the work. Tasks are listed in
 * `pendingTasks` before their thread starts and pruned when another task under the same token
 * finishes. A private HandlerThread with MessageCallback starts any Runnable posted to `handler`
 * with `what` 1 in the same way.
 */
package com.wellavio.android.life.task;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.SparseArray;

import com.bytedance.common.utility.b.e;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskManager {
    private static volatile TaskManager instance;
    /**
     * Maps a token id to its listed tasks. Every access synchronizes on the array itself, since
     * SparseArray is not thread-safe.
     */
    private final SparseArray<List<FutureTask>> pendingTasks;
    /**
     * Ids start at 1, because `addAndGet` increments before returning.
     */
    private final AtomicInteger idCounter;
    private HandlerThread handlerThread;
    ConcurrentHashMap<TaskToken, Boolean> cancelledTokens;
    Handler handler;

    private TaskManager() {
        pendingTasks = new SparseArray<>();
        idCounter = new AtomicInteger(0);
        handlerThread = new HandlerThread("TaskManager-HandlerThread");
        handlerThread.start();
        cancelledTokens = new ConcurrentHashMap<>();
        // MessageCallback runs on the background looper, so messages sent to this handler are
        // handled off the main thread.
        handler = new Handler(handlerThread.getLooper(), new MessageCallback());
    }

    public static TaskManager getInstance() {
        if (instance == null) {
            synchronized (TaskManager.class) {
                if (instance == null) {
                    instance = new TaskManager();
                }
            }
        }
        return instance;
    }

    /**
     * Each call yields a fresh id, so tasks are grouped only when callers reuse the same token
     * object.
     */
    public TaskToken newToken() {
        return new TaskToken(idCounter.addAndGet(1));
    }

    public interface TaskCallback<T> {
        void onResult(T result);

        void onError(Throwable t);
    }

    public static class MessageCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            // Only `what` 1 with a Runnable payload is handled: it starts on a new `e` worker and
            // `true` marks the message consumed; anything else returns false.
            if (msg.what == 1) {
                if (msg.obj instanceof Runnable) {
                    new e((Runnable) msg.obj, null, true).start();
                    return true;
                }
            }
            return false;
        }
    }

    public static class TaskToken {
        private int id;

        private TaskToken(int id) {
            this.id = id;
        }
    }

    /**
     * With a null handler the result is discarded but the callable still runs. Otherwise the
     * value, or the caught Exception, is posted to the handler with `what`. The finally block runs
     * inside `FutureTask.run` before the result is set, so the current task is not yet done there.
     * It therefore stays listed; only earlier finished tasks under the token are removed.
     */
    public <T> void submitWithCallback(final TaskToken token, final Handler handler, final Callable<T> callable, final int what) {
        FutureTask<T> futureTask = new FutureTask<>(new Callable<T>() {
            @Override
            public T call() {
                try {
                    if (handler == null) {
                        callable.call();
                        return null;
                    } else {
                        T t = callable.call();
                        deliverResult(handler, t, what);
                        return t;
                    }
                } catch (Exception e) {
                    deliverResult(handler, e, what);
                    return null;
                } finally {
                    removeDoneTasks(token);
                }
            }
        });
        // Listed before the thread starts, so a `cancelTasks` call made right after submission can
        // reach it.
        trackTask(token, futureTask);
        new e(futureTask, null, true).start();
    }

    public void executeWithToken(final TaskToken token, final Runnable runnable) {
        FutureTask futureTask = new FutureTask(new Callable() {
            @Override
            public Object call() {
                try {
                    try {
                        // Exceptions from the runnable are printed and other Throwables swallowed,
                        // so `removeDoneTasks` below runs in every case.
                        runnable.run();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Throwable t) {
                }
                removeDoneTasks(token);
                return null;
            }
        });
        trackTask(token, futureTask);
        new e(futureTask, null, true).start();
    }

    public void execute(final Runnable runnable) {
        // A null token skips tracking, so work started this way cannot be cancelled.
        executeWithToken(null, runnable);
    }

    /**
     * A null token returns at once. Otherwise each listed task is cancelled and removed, leaving
     * an empty list under the id. With `mayInterruptIfRunning` false, a task already running keeps
     * going.
     */
    public void cancelTasks(boolean mayInterruptIfRunning, TaskToken token) {
        if (token == null) return;
        synchronized (pendingTasks) {
            List<FutureTask> tasks = pendingTasks.get(token.id);
            if (com.bytedance.common.utility.collection.b_2.a(tasks)) {
                return;
            }
            Iterator<FutureTask> taskIterator = tasks.iterator();
            while (taskIterator.hasNext()) {
                taskIterator.next().cancel(mayInterruptIfRunning);
                taskIterator.remove();
            }
        }
    }

    private void trackTask(TaskToken token, FutureTask futureTask) {
        if (token == null) return;
        synchronized (pendingTasks) {
            List<FutureTask> tasks = pendingTasks.get(token.id);
            if (tasks == null) {
                tasks = new ArrayList<>();
                pendingTasks.put(token.id, tasks);
            }
            tasks.add(futureTask);
        }
    }

    /**
     * Removes only tasks whose `isDone` is true; cancelled tasks also report done.
     */
    private void removeDoneTasks(TaskToken token) {
        if (token == null) return;
        synchronized (pendingTasks) {
            List<FutureTask> tasks = pendingTasks.get(token.id);
            if (com.bytedance.common.utility.collection.b_2.a(tasks)) {
                return;
            }
            Iterator<FutureTask> taskIterator = tasks.iterator();
            while (taskIterator.hasNext()) {
                FutureTask futureTask = taskIterator.next();
                if (futureTask.isDone()) {
                    taskIterator.remove();
                }
            }
        }
    }

    /**
     * A null handler drops the message; `obtainMessage` binds the message to that handler, so
     * `sendToTarget` delivers it there.
     */
    private void deliverResult(Handler handler, Object message, int what) {
        if (handler != null) {
            Message m = handler.obtainMessage(what);
            m.obj = message;
            m.sendToTarget();
        }
    }
}
