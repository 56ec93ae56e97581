package com.wellavio.android.tcache.callback;

/**
 * Class form of the callback: override logEntry/log, or onSuccess and onFail (onError goes to onFail).
 */
public abstract class Callback<T> implements RequestCallback<T> {

    @Override
    public void onError(int code, String message, Object... args) {
        onFail(code, message, args);
    }

    public void onFail(int code, String message, Object... args) {
    }
}
