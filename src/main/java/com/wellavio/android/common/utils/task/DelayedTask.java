/*
 * Runnable that, unless its TaskId is flagged in the manager's cancelledTasks, calls the callable
 * and reports the value or Throwable to the optional callback. It then re-posts itself as message
 * 1 on the manager's handler after delayMillis, repeating until a flag is found; finding a flag
 * removes it.
 */
package com.wellavio.android.common.utils.task;

import java.util.concurrent.Callable;

class DelayedTask implements Runnable {
    Callable callable;
    TaskManager manager;
    TaskManager.TaskCallback callback;
    long delayMillis;
    TaskManager.TaskId taskId;

    @Override
    public void run() {
        if (manager.cancelledTasks.get(taskId)) {
            manager.cancelledTasks.remove(taskId);
            return;
        }

        try {
            Object item = callable.call();
            if (callback != null) {
                callback.onSuccess(item);
            }
        } catch (Throwable t) {
            if (callback != null) {
                callback.onError(t);
            }
        }

        if (manager.cancelledTasks.get(taskId)) {
            manager.cancelledTasks.remove(taskId);
        } else {
            manager.handler.sendMessageDelayed(manager.handler.obtainMessage(1, this), delayMillis);
        }
    }
}
