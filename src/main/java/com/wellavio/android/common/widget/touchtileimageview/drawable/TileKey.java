package com.wellavio.android.common.widget.touchtileimageview.drawable;

import android.support.v4.util.Pools;

/**
 * A tile: its rectangle in image pixels and the sample size it is decoded at. Keys are pooled:
 * obtain one, and release it when done; maps keep copies. prefetch marks tiles queued outside the
 * visible area and is not part of equality.
 */
final class TileKey {
    private static final Pools.SynchronizedPool<TileKey> POOL = new Pools.SynchronizedPool<>(64);

    int left;
    int top;
    int right;
    int bottom;
    int sampleSize;
    boolean prefetch;

    private TileKey() {
    }

    static TileKey obtain(int left, int top, int right, int bottom, int sampleSize, boolean prefetch) {
        TileKey key = POOL.acquire();
        if (key == null) {
            key = new TileKey();
        }
        key.left = left;
        key.top = top;
        key.right = right;
        key.bottom = bottom;
        key.sampleSize = sampleSize;
        key.prefetch = prefetch;
        return key;
    }

    static TileKey copy(TileKey other) {
        return obtain(other.left, other.top, other.right, other.bottom, other.sampleSize, other.prefetch);
    }

    static void release(TileKey key) {
        try {
            POOL.release(key);
        } catch (IllegalStateException alreadyInPool) {
            // released twice: keep the single pooled entry
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TileKey)) {
            return false;
        }
        TileKey t = (TileKey) o;
        return left == t.left && top == t.top && right == t.right && bottom == t.bottom
                && sampleSize == t.sampleSize;
    }

    @Override
    public int hashCode() {
        int h = left;
        h = 31 * h + top;
        h = 31 * h + right;
        h = 31 * h + bottom;
        h = 31 * h + sampleSize;
        return h;
    }

    @Override
    public String toString() {
        return "TileKey{" + left + "," + top + "," + right + "," + bottom + " sample " + sampleSize
                + (prefetch ? " prefetch" : "") + "}";
    }
}
