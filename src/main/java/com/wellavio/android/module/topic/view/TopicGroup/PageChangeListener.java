/*
 * Declares two callbacks, onPageUp and onPageDown, and each takes an int position.
 */
package com.wellavio.android.module.topic.view.TopicGroup;

public interface PageChangeListener {
    void onPageUp(int position);

    void onPageDown(int position);
}
