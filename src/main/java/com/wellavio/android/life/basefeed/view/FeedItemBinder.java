/*
 * Contract for binding data at a position and exposing a BaseVideoViewHolder.
 */
package com.wellavio.android.life.basefeed.view;

public interface FeedItemBinder {
    void bindItem(int position, Object data);

    BaseVideoViewHolder getItemHolder();
}
