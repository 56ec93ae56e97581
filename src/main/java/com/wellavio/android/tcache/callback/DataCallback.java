package com.wellavio.android.tcache.callback;

/**
 * Result callback of the cache and the person helpers. Box and the helpers deliver through
 * logEntry (success) and log (error); implementations override either those or onSuccess/onError.
 */
public interface DataCallback<T> extends com.wellavio.android.tcache.logging.Logger2<T> {

    @Override
    default void logEntry(T data, Object... args) {
        onSuccess(data, args);
    }

    @Override
    default void log(int code, String message, Object... args) {
        onError(code, message, args);
    }

    default void onSuccess(T data, Object... args) {
    }

    default void onError(int code, String message, Object... args) {
    }
}
