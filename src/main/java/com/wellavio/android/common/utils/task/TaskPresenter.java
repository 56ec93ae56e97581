/*
 * Base for presenters that run work through TaskManager and receive results on the main thread:
 * the constructor takes one TaskId for the presenter and a main-looper Handler with itself as
 * callback. Each finished submit arrives as a message carrying the caller's what code;
 * handleMessage passes it to handleResult while a listener is set, and to handleUnhandled before
 * setListener or after release. Only the non-Untracked submits use the presenter's TaskId, so only
 * they are cancelled by release; post is never tracked.
 */
package com.wellavio.android.common.utils.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.wellavio.android.model.ModelResult;

import java.util.concurrent.Callable;

import org.json.JSONException;

public abstract class TaskPresenter<T extends Taggable> implements Handler.Callback {

    private TaskManager.TaskId taskId;
    private T listener;

    public Handler uiHandler;

    public TaskPresenter() {
        taskId = TaskManager.getInstance().createTaskId();
        uiHandler = new Handler(Looper.getMainLooper(), this);
    }

    public void setListener(T listener) {
        this.listener = listener;
    }

    public T getListener() {
        return this.listener;
    }

    /**
     * Clears the listener before cancelling, so messages already queued are routed to
     * handleUnhandled.
     */
    public void release() {
        this.listener = null;
        TaskManager.getInstance().cancel(true, taskId);
    }

    public void submitTask(Callable<ModelResult> c, int what) {
        TaskManager.getInstance().submitTracked(taskId, uiHandler, c, what);
    }

    public void submitUntrackedTask(Callable<ModelResult> c, int what) {
        TaskManager.getInstance().submitTracked(null, uiHandler, c, what);
    }

    public void submitResultTask(Callable<TaskResult> c, int what) {
        TaskManager.getInstance().submitTracked(taskId, uiHandler, c, what);
    }

    public void submitUntrackedResult(Callable<TaskResult> c, int what) {
        TaskManager.getInstance().submitTracked(null, uiHandler, c, what);
    }

    public void post(Runnable r) {
        TaskManager.getInstance().execute(r);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (listener != null) {
            try {
                handleResult(msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            handleUnhandled(msg);
        }
        return true;
    }

    protected void handleResult(Message msg) throws JSONException {

    }

    protected void handleUnhandled(Message msg) {

    }
}
