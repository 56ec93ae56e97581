package com.wellavio.android.module.detail.model;

import com.wellavio.android.common.utils.IntHolder;

/**
 * Exposes a fixed comment count as an IntHolder, with getValue returning the size given to the
 * constructor.
 */
public class CommentCount extends IntHolder {
    private int size;

    public CommentCount(int size) {
        this.size = size;
    }

    @Override
    public int getValue() {
        return this.size;
    }
}
