/*
 * Value holder for a task's outcome: success flag, message and typed data fixed at construction,
 * plus an untyped extra that the three-argument constructor leaves null and setExtra can replace
 * later.
 */
package com.wellavio.android.common.utils.task;

public class TaskResult<T> {
    private boolean success;
    private String message;
    private T data;
    private Object extra;

    public TaskResult(boolean success, String message, T data) {
        this(success, message, data, null);
    }

    public TaskResult(boolean success, String message, T data, Object extra) {
        this.success = success;
        this.message = message;
        this.data = data;
        this.extra = extra;
    }

    public void setExtra(Object obj) {
        extra = obj;
    }

    public Object getExtra() {
        return extra;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
