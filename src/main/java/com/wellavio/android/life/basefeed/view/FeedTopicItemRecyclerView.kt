/*
 * Detects drags and finger lifts made while the last adapter item is visible, and reports them to
 * a TopicItemAdapter through onDragAtEnd and onReleaseAtEnd. A scroll listener records the last
 * visible position and the scroll state. The item touch listener reads both on each touch event
 * but never claims the event, so normal scrolling goes on.
 */
package com.wellavio.android.life.basefeed.view

import android.content.Context
import android.support.v4.view.ViewCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.MotionEvent

class FeedTopicItemRecyclerView(context: Context, attributeSet: AttributeSet) : RecyclerView(context, attributeSet) {
    /**
     * Position of the last visible item; it stays 0 until the first scroll and changes only when
     * the layout manager is a LinearLayoutManager.
     */
    private var lastVisiblePosition = 0
    private var scrollState = 0

    init {
        addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (recyclerView != null) {
                    val layoutManager = recyclerView.layoutManager as? LinearLayoutManager
                    if (layoutManager != null) {
                        lastVisiblePosition = layoutManager.findLastVisibleItemPosition()
                    }
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                scrollState = newState
            }
        })

        addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            override fun onInterceptTouchEvent(recyclerView: RecyclerView, e: MotionEvent): Boolean {
                if (recyclerView == null) return false
                val adapter = recyclerView.adapter
                if (adapter !is TopicItemAdapter) return false

                if (e != null) {
                    // Fires on every move event while the last item is visible, so onDragAtEnd can
                    // run many times in one gesture; with 10 items, position 9 must be visible.
                    if (e.action == MotionEvent.ACTION_MOVE
                            && lastVisiblePosition == adapter.itemCount - 1) {
                        adapter.onDragAtEnd()
                    }

                    if (e.action == MotionEvent.ACTION_UP &&
                            lastVisiblePosition == adapter.itemCount - 1) {
                        // The release is checked 300 ms later against the scrollState recorded by
                        // the scroll listener, so it counts only if any fling started by the lift
                        // has stopped by then.
                        postDelayed(object : Runnable {
                            override fun run() {
                                if (scrollState == SCROLL_STATE_IDLE) {
                                    adapter.onReleaseAtEnd()
                                    // 当滑到最后一个且end方向不可以滑动时，触发
                                    if (!ViewCompat.canScrollHorizontally(recyclerView, 1)) {
                                        recyclerView.performClick()
                                    }
                                }
                            }
                        }, 300)
                    }
                }

                // Returning false leaves every event to RecyclerView's own scrolling, so the empty
                // onTouchEvent below is not reached.
                return false
            }

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
            }
        })
    }
}
