package com.wellavio.android.tcache.callback;

/**
 * The callback form the person helpers take; same contract as DataCallback.
 */
public interface RequestCallback<T> extends DataCallback<T> {
}
