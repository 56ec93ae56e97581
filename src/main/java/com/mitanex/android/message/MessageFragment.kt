/*
 * Abstract base for message list fragments that connects a lazily created MessagePresenter to the
 * adapter. The first load waits until both the view exists and the fragment is visible. Subclasses
 * set presenter state in loadData before the listener is attached. Load results come back through
 * onMessagesLoaded and onMoreMessagesLoaded, which fill the adapter and report onDataLoaded;
 * updateEmptyState turns error, empty and hasMore into a footer state.
 */
package com.mitanex.android.message

import android.os.Bundle
import logging.core.Logger2
import com.mitanex.android.message.repo.MessageRepoManager
import com.mitanex.android.message.widget.MessageAdapter
import com.mitanex.android.message.widget.MessageListListener
import com.mitanex.android.message.widget.MessageListView
import com.wellavio.android.common.ui.BaseListFragment
import com.wellavio.android.model.thrift.message.Message

abstract class MessageFragment : BaseListFragment(), MessageListListener {

    private val tag = "MessageFragment"

    protected val mPresenter by lazy {
        MessagePresenter()
    }

    private var isViewCreated = false
    /**
     * Starts true so the first visible moment triggers a load; setPendingLoad(true) re-arms it
     * after a badge change.
     */
    private var pendingLoad = true

    abstract fun loadData()

    fun setPendingLoad(pendingLoad: Boolean) {
        this.pendingLoad = pendingLoad
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        // Both checks are needed because the visibility hint can arrive before onActivityCreated,
        // which then handles the initial load itself.
        if (isViewCreated && pendingLoad) {
            pendingLoad = false
            onRefreshComplete()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        loadData()
        mPresenter.setListener(this)
        isViewCreated = true

        if (userVisibleHint) {
            pendingLoad = false
            onRefreshComplete()
        }
    }

    override fun onLoadMore() {
        mPresenter.loadMore()
    }

    override fun onRefresh() {
        Logger2.getInstance(tag).d("refresh() called")
        mPresenter.refresh()
    }

    override fun onMessagesLoaded(data: List<Message>?) {
        (adapter as? MessageListView)?.apply {
            data?.let {
                addMessages(it)
            }

            // Null data counts as an error, and emptiness is judged from the whole adapter, not
            // from this batch.
            onDataLoaded(data == null, hasNoMessages())
        }
    }

    override fun getEmptyTextRes(): Int {
        return R.string.no_message
    }

    override fun onMoreMessagesLoaded(data: List<Message>?) {
        (adapter as? MessageListView)?.apply {
            data?.let {
                setMessages(it)
            }
            onDataLoaded(data == null, hasNoMessages())
        }
    }

    override fun updateEmptyState(isError: Boolean, isDataEmpty: Boolean) {
        Logger2.getInstance(tag)
            .d("updateEmptyView() called with: isError = [$isError], isEmpty = [$isDataEmpty]")

        if (!isAdded) {
            return
        }

        (adapter as? MessageAdapter)?.apply {
            // reset footer
            setFooterState(0)
            // The footer is the last item; it is reset and redrawn before the final state is
            // chosen.
            notifyItemChanged(itemCount - 1)

            // Empty with an error gives state 4 and empty alone gives 3; data with an error gives
            // 2; otherwise the state is 0 while getHasMore is true and 1 when it is false.
            if (isDataEmpty) {
                if (isError) {
                    setFooterState(4)
                } else {
                    setFooterState(3)
                }
            } else {
                if (isError) {
                    setFooterState(2)
                } else {
                    if (MessageRepoManager.getHasMore()) {
                        setFooterState(0)
                    } else {
                        setFooterState(1)
                    }
                }
            }
            notifyItemChanged(itemCount - 1)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
