/*
 * Runs a callable repeatedly, reposting itself to the manager's handler as message 1 after delay
 * milliseconds, until its token is marked in cancelledTokens; results and throwables go to the
 * callback if one is set.
 */
package com.wellavio.android.life.task;

import java.util.concurrent.Callable;

class RepeatingTask implements Runnable {

    TaskManager.TaskToken token;
    Callable callable;
    long delay;
    TaskManager.TaskCallback callback;
    TaskManager manager;

    @Override
    public void run() {
        if (this.manager.cancelledTokens.get(this.token)) {
            this.manager.cancelledTokens.remove(this.token);
        } else {
            try {
                Object ret = this.callable.call();
                if (this.callback != null) {
                    this.callback.onResult(ret);
                }
            } catch (Throwable t) {
                if (this.callback != null) {
                    this.callback.onError(t);
                }
            }
            // Checked again after the call, so a cancel made while the call ran stops the next
            // run; the honored token is removed.
            if (this.manager.cancelledTokens.get(this.token)) {
                this.manager.cancelledTokens.remove(this.token);
            } else {
                this.manager.handler.sendMessageDelayed(this.manager.handler.obtainMessage(1, this), this.delay);
            }
        }
    }
}
