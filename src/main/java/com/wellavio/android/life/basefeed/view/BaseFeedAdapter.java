/*
 * RecyclerView adapter base whose subclasses report whether more items remain and handle prepare
 * and release hooks.
 */
package com.wellavio.android.life.basefeed.view;

import android.support.v7.widget.RecyclerView;

public abstract class BaseFeedAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

    public abstract boolean hasMore();

    public abstract void onRelease();

    public abstract void onPrepare();
}
