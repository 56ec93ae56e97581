/*
 * Lazily created singleton that runs callables and runnables off the caller's thread by wrapping
 * each in a FutureTask and calling start() on an e built around it. Work given a TaskId is
 * recorded in pendingTasks before it starts, pruned of finished entries when a task of that id
 * completes, and cancelled as a group by cancel. submitTracked results reach the caller as
 * Messages on the Handler it passes, while a HandlerThread with MessageHandler restarts Runnables
 * sent as message 1, which DelayedTask uses together with the cancelledTasks flags.
 */
package com.wellavio.android.common.utils.task;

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

    private volatile static TaskManager instance;

    /**
     * Incremented before use, so the first id is 1; being atomic, concurrent callers get distinct
     * ids.
     */
    private final AtomicInteger nextId = new AtomicInteger(0);
    /**
     * Maps TaskId.id to the futures still recorded for it; every access holds the lock on this
     * array because SparseArray is not synchronized.
     */
    private final SparseArray<List<FutureTask>> pendingTasks = new SparseArray<>();

    private HandlerThread workerThread;
    Handler handler;
    /**
     * Keyed by TaskId objects, which do not override equals or hashCode, so a flag matches only
     * the same TaskId instance.
     */
    ConcurrentHashMap<TaskId, Boolean> cancelledTasks;


    private TaskManager() {
        workerThread = new HandlerThread("TaskManager-HandlerThread");
        workerThread.start();
        cancelledTasks = new ConcurrentHashMap<>();
        handler = new Handler(workerThread.getLooper(), new MessageHandler());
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

    public TaskId createTaskId() {
        return new TaskId(nextId.addAndGet(1));
    }

    public <T> void submit(final Callable<T> callable) {
        submitTracked(null, null, callable, 0);
    }

    /**
     * With a null handler the callable's value is dropped; otherwise the value, or the Exception
     * it threw, becomes msg.obj of a message with code what, so the receiver must check obj's
     * type. A null taskId skips tracking.
     */
    public <T> void submitTracked(final TaskId taskId, final Handler handler,
                                  final Callable<T> callable, final int what) {
        final FutureTask futureTask = new FutureTask<>(new Callable<T>() {

            @Override
            public T call() {
                T result = null;
                try {
                    if (handler == null) {
                        callable.call();
                        return null;
                    } else {
                        result = callable.call();
                        sendResult(handler, result, what);
                    }
                } catch (Exception e) {
                    sendResult(handler, e, what);
                    return null;
                } finally {
                    untrack(taskId);
                }
                return result;
            }
        });

        // Recorded before start so a cancel issued right after submit still finds the future.
        track(taskId, futureTask);
        new e(futureTask, null, true).start();
    }

    /**
     * Sleeps for millis and then runs the runnable; it is never tracked, so cancel cannot stop it.
     * An InterruptedException during the sleep is printed and the runnable skipped; Errors are
     * swallowed silently.
     */
    public void executeDelayed(final Runnable runnable, final long millis) {
        final FutureTask futureTask = new FutureTask<>(new Callable<Object>() {
            @Override
            public Object call() {
                try {
                    try {
                        Thread.sleep(millis);
                        runnable.run();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Throwable ignored) {
                }

                return null;
            }
        });

        new e(futureTask, null, true).start();
    }

    /**
     * Exceptions from the runnable are printed and Errors swallowed, and untrack runs afterwards
     * either way.
     */
    public void executeTracked(final TaskId taskId, final Runnable runnable) {
        final FutureTask futureTask = new FutureTask<>(new Callable<Object>() {
            @Override
            public Object call() {
                try {
                    try {
                        runnable.run();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Throwable ignored) {
                }
                untrack(taskId);
                return null;
            }
        });

        track(taskId, futureTask);
        new e(futureTask, null, true).start();
    }

    public void execute(final Runnable runnable) {
        executeTracked(null, runnable);
    }

    public void cancel(TaskId taskId) {
        cancel(true, taskId);
    }

    /**
     * A null id does nothing. Each recorded future is cancelled and removed, leaving the empty
     * list in the array; with interrupt true a running task's thread is interrupted, and a task
     * not yet started will not run.
     */
    public void cancel(boolean interrupt, TaskId taskId) {
        if (taskId == null) {
            return;
        }

        synchronized (pendingTasks) {
            final List<FutureTask> futureList = pendingTasks.get(taskId.id);
            if (com.bytedance.common.utility.collection.b_2.a(futureList)) {
                return;
            }

            for (Iterator<FutureTask> iterator = futureList.iterator(); iterator.hasNext(); ) {
                FutureTask futureTask = iterator.next();
                futureTask.cancel(interrupt);
                iterator.remove();
            }
        }
    }

    private void track(TaskId taskId, FutureTask future) {
        if (taskId == null) {
            return;
        }

        synchronized (pendingTasks) {
            List<FutureTask> futureList = pendingTasks.get(taskId.id);
            if (futureList == null) {
                futureList = new ArrayList<>();
                pendingTasks.put(taskId.id, futureList);
            }
            futureList.add(future);
        }
    }

    /**
     * Removes only futures already done, leaving running ones recorded for a later cancel.
     */
    private void untrack(TaskId taskId) {
        if (taskId == null) {
            return;
        }

        synchronized (pendingTasks) {
            final List<FutureTask> futureList = pendingTasks.get(taskId.id);
            if (com.bytedance.common.utility.collection.b_2.a(futureList)) {
                return;
            }

            for (Iterator<FutureTask> iterator = futureList.iterator(); iterator.hasNext(); ) {
                FutureTask futureTask = iterator.next();
                if (futureTask.isDone()) {
                    iterator.remove();
                }
            }
        }
    }

    private void sendResult(Handler handler, Object result, int what) {
        if (handler != null) {
            Message message = handler.obtainMessage(what);
            message.obj = result;
            message.sendToTarget();
        }
    }

    /**
     * Created only through createTaskId; id keys pendingTasks, while the object itself keys
     * cancelledTasks.
     */
    public static class TaskId {
        private int id;

        private TaskId(int id) {
            this.id = id;
        }
    }

    public static class MessageHandler implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // If obj is not a Runnable the case falls through to default and false is
                // returned, leaving the message to the Handler's own handleMessage.
                case 1:{
                    if (msg.obj instanceof Runnable){
                        final Runnable runnable = (Runnable)msg.obj;
                        new e(runnable, null, true).start();
                        return true;
                    }
                }
                default:
                    break;
            }

            return false;
        }
    }


    public interface TaskCallback<T> {
        void onSuccess(T t);

        void onError(Throwable e);
    }

}
