package com.wellavio.android.life.basefeed.view;

import android.support.v7.widget.RecyclerView;

/**
 * Returns how many grid spans the item at a position occupies.
 */
public interface SpanSizeProvider {
    int getSpanSize(RecyclerView recyclerView, int position);
}
