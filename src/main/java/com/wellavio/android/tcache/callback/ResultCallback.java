package com.wellavio.android.tcache.callback;

/**
 * Another name the callers use for Callback.
 */
public abstract class ResultCallback<T> extends Callback<T> {
}
