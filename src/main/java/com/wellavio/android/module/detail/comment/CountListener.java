/*
 * Callback receiving a signed change to an item's comment count, +1 or -1.
 */
package com.wellavio.android.module.detail.comment;

public interface CountListener {
    void onCountChanged(int delta);
}
