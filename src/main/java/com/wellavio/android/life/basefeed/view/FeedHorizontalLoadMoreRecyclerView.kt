/*
 * RecyclerView that turns a drag past the last row into a load-more gesture for a BaseFeedAdapter.
 * A scroll listener records the last visible position and the scroll state. A touch listener that
 * never consumes events shows the adapter's footer during such a drag. Three hundred milliseconds
 * after the finger lifts, it removes the footer and, if the list cannot scroll further, notifies
 * the footer listener or falls back to a click.
 */
package com.wellavio.android.life.basefeed.view

import android.content.Context
import android.support.v4.view.ViewCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.MotionEvent

class FeedHorizontalLoadMoreRecyclerView(context: Context,
                                         attributeSet: AttributeSet) : RecyclerView(context, attributeSet) {

    /**
     * Updated only under a LinearLayoutManager; other managers leave it at its last value.
     */
    private var lastVisibleItem: Int = 0
    private var scrollState: Int = RecyclerView.SCROLL_STATE_IDLE
    private var footerListener: OnReleaseFooterListener? = null

    init {
        addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView?.layoutManager
                when (layoutManager) {
                    is LinearLayoutManager -> lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                scrollState = newState
            }

        })

        addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                val adapter = rv?.adapter
                if (rv != null && adapter is BaseFeedAdapter<*> && e != null) {
                    // After onPrepare adds the footer, itemCount grows by one, so a later move
                    // matches only once the footer row itself is visible.
                    if (e.action == MotionEvent.ACTION_MOVE && lastVisibleItem == adapter.itemCount - 1) {
                        adapter.onPrepare()
                    }
                    if (e.action == MotionEvent.ACTION_UP) {
                        //有些情况finger up后滚动到trigger位置，需延迟300ms
                        postDelayed({
                            // The checks run again after the delay: the last row must still be
                            // visible, the footer still pending and the list at rest.
                            if (lastVisibleItem == adapter.itemCount - 1 && adapter.hasMore() && scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                                adapter.onRelease()
                                // Direction 1 means toward the end; false means the list already
                                // sits at its far edge.
                                if (!ViewCompat.canScrollHorizontally(rv, 1)) {
                                    footerListener?.onRelease()
                                            ?: run {
                                                // With no footer listener set, a click on the list
                                                // is the fallback signal.
                                                rv.performClick()
                                            }
                                }
                            }
                        }, 300)
                    }
                }
                // Returning false lets the list keep handling its own scrolling.
                return false
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {

            }

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {

            }
        })
    }

    fun setOnReleaseFooterListener(onReleaseFooterListener: OnReleaseFooterListener) {
        this.footerListener = onReleaseFooterListener
    }

    interface OnReleaseFooterListener {
        fun onRelease()
    }
}
