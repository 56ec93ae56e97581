package com.wellavio.android.common.widget.touchtileimageview.drawable;

import java.util.ArrayDeque;

/**
 * A bounded, thread-safe pool of reusable objects (tile bitmaps for inBitmap).
 */
final class BitmapPool<T> {
    private final int maxSize;
    private final ArrayDeque<T> items = new ArrayDeque<>();

    BitmapPool(int maxSize) {
        this.maxSize = maxSize;
    }

    /**
     * Returns a pooled object, or null when the pool is empty.
     */
    synchronized T acquire() {
        return items.pollFirst();
    }

    /**
     * Returns false when the pool is full or already holds the object.
     */
    synchronized boolean release(T item) {
        if (items.size() >= maxSize || items.contains(item)) {
            return false;
        }
        items.addLast(item);
        return true;
    }

    synchronized int size() {
        return items.size();
    }
}
