package com.wellavio.android.tcache.callback;

/**
 * Another name the callers use for Callback.
 */
public abstract class Logger2<T> extends Callback<T> {
}
