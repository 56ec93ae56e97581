package com.wellavio.android.tcache.callback;

/**
 * Another name the callers use for Callback.
 */
public abstract class TCacheCallback<T> extends Callback<T> {
}
