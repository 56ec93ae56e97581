/*
 * Shows the replies of one parent comment as a paged list, optionally followed by a footer row,
 * and keeps per-comment paging state in the presenter's itemCache so it survives rebinding.
 * bindComment must run first: it loads or creates the CommentStatus and sets the parent whose
 * reply_list backs every row. The offset in that state decides how many replies are visible;
 * addReply, removeReply, appendReplies, loadMore and removeFooterDelayed each change the list and
 * offset together, then send the matching RecyclerView notification. Further replies come either
 * from ones already held in reply_list or from the presenter's loadReplyList.
 */
package com.wellavio.android.module.detail.adapter

import android.support.v7.widget.RecyclerView
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.ViewGroup

import logging.core.Logger2

import com.bytedance.org.chromium.base.ThreadUtils
import com.wellavio.android.model.ClientItem
import com.wellavio.android.model.Comment
import com.wellavio.android.module.detail.R
import com.wellavio.android.module.detail.DetailPresenter
import com.wellavio.android.module.detail.model.CommentStatus
import com.wellavio.android.module.detail.event.PackupReplyListEvent
import com.wellavio.android.module.detail.comment3.BaseViewHolder
import com.wellavio.android.module.detail.comment3.CommentViewHolder2
import com.wellavio.android.module.detail.comment3.ReplyListViewHolder

import org.greenrobot.eventbus.EventBus

/**
 * The presenter is both the store of CommentStatus objects per comment id and the source of server
 * reply loads; when it is null, state lives only in pageState.
 */
class ReplyListAdapter(private val statusCache: DetailPresenter?) : RecyclerView.Adapter<BaseViewHolder<*>>() {
    /**
     * Its reply_list backs the comment rows, and it is replaced by a new list on every change.
     */
    private var parentComment: Comment? = null
    
    private var clientItem: ClientItem? = null
    /**
     * Paging state for the current parent; the same object is held in the presenter's cache, so
     * changes here persist for that comment id.
     */
    private var pageState: CommentStatus? = null

    companion object {
        enum class PayLoads {
            REFRESH_STAR
        }

        /**
         * Ordinals of this enum are the view type ints that getItemViewType returns and
         * onCreateViewHolder matches.
         */
        enum class ViewType {
            COMMENT,
            FOOTER
        }

        enum class FooterValue {
            NONE,
            HAS_MORE,
            NO_MORE
        }
    }

    /**
     * 添加子评论
     */
    fun addReply(reply: Comment) {
        val replyList = parentComment?.reply_list
        if (parentComment != null && replyList != null) {
            // The new reply goes to the front, so it becomes row 0 and the other rows shift down
            // by one.
            parentComment?.reply_list = replyList.toMutableList().also {
                it.add(0, reply)
            }
        } else {
            parentComment?.reply_list = mutableListOf(reply)
        }

        parentComment?.reply_count = (parentComment?.reply_count ?: 0) + 1

        // Offset grows with the list so the reply at the former last visible position stays shown.
        pageState?.apply { offset = (pageState?.offset ?: 0) + 1 }
        notifyItemInserted(0)
    }

    /**
     * 删除子评论
     */
    fun removeReply(comment: Comment) {
        val replyList = parentComment?.reply_list ?: return
        // Matching is by id; if no reply has that id, nothing changes and no notification is sent.
        val index = replyList.indexOfFirst { it.id == comment.id }
        if (index >= 0) {
            parentComment?.let {
                it.reply_list = replyList.toMutableList().apply {
                    removeAt(index)
                    parentComment?.reply_count = parentComment?.reply_count?.minus(1)

                    // Offset shrinks with the list so no hidden reply becomes visible.
                    pageState?.apply { offset = (pageState?.offset ?: 0) - 1 }
                    notifyItemRemoved(index)
                }
            }
        }
    }

    /**
     * Starts with the replies already on the comment visible; the footer shows only when the
     * server count exceeds them, e.g. 3 loaded of reply_count 10 gives a footer with hasMore,
     * while 3 of 3 gives none.
     */
    private fun createPageState(comment: Comment): CommentStatus {
        val status = CommentStatus(0, 0, false, false, 0, false)
        status.initialListSize = comment.reply_list?.size ?: 0
        status.offset = status.initialListSize
        if ((comment.reply_list?.size?.toLong() ?: 0) < (comment.reply_count ?: 0)) {
            status.showFooter = true
            status.hasMore = true
        } else {
            status.showFooter = false
            status.hasMore = false
        }
        return status
    }

    /**
     * Takes the cached state for this comment id if present, otherwise builds one and caches it
     * under that id.
     */
    private fun loadStatus(comment: Comment) {
        var cached = false
        if (statusCache?.itemCache?.containsKey(comment?.id) == true) {
            pageState = statusCache?.itemCache?.get(comment.id)
            cached = true
        }

        if (pageState == null) {
            val status = createPageState(comment)
            statusCache?.itemCache?.put(comment.id, status)
            pageState = status
            cached = false
        }

        Logger2.tag("ReplyListAdapter").log("loadStatus() called with: comment = [$comment]")
        Logger2.tag("ReplyListAdapter").log("loadStatus() called with: comment = [${comment.text}], cached= [$cached], status= [$pageState]")
    }

    fun bindComment(comment: Comment?) {
        // Cleared first because the null check in loadStatus would otherwise keep the previous
        // comment's state when the new id is not cached.
        pageState = null
        comment?.let { loadStatus(it) }
        parentComment = comment
        notifyDataSetChanged()
    }

    fun appendReplies(replyList: List<Comment>?, hasMore: Boolean) {
        Logger2.tag("ReplyListAdapter").log("onLoadMore() called with: replyList = [${replyList?.size}], hasMore = [$hasMore]")
        val originSize = parentComment?.reply_list?.size ?: 0
        replyList?.let {
            // Drops incoming replies whose id is already in the list, so a page that overlaps
            // earlier rows does not add duplicate rows.
            val newReplies = replyList.filter {
                var index = -1
                parentComment?.reply_list?.forEachIndexed { i, comment ->
                    if (comment.id == it.id) {
                        index = i
                    }
                }
                index < 0
            }
            parentComment?.let {
                parentComment?.reply_list = parentComment?.reply_list?.toMutableList()?.apply {
                    addAll(newReplies)
                }
            }
        }
        parentComment?.let {
            // Raises reply_count to the list size if more replies are held than the count claims.
            if ((it.reply_count ?: 0) < (it.reply_list?.size ?: 0)) {
                it.reply_count = it.reply_list?.size?.toLong() ?: 0
            }
        }

        pageState?.hasMore = hasMore
        if (!hasMore) {
            // maxSize is recorded only when the server reports the end, and loadMore compares
            // against it.
            pageState?.maxSize = parentComment?.reply_list?.size ?: 0
        }
        pageState?.apply {
            // Offset advances by the full received size, duplicates included; with 5 held and 4
            // received of which 1 is a duplicate, 3 rows are inserted at 5 while offset grows by
            // 4.
            offset = (pageState?.offset ?: 0) + (replyList?.size ?: 0)
        }
        notifyRangeAppended(originSize, (parentComment?.reply_list?.size ?: 0) - originSize)
    }

    private fun notifyRangeAppended(startIndex: Int, size: Int) {
        notifyItemRangeInserted(startIndex, size)
        // The last row is the footer when shown, so it is redrawn to reflect the new count and
        // flags.
        notifyItemChanged(itemCount - 1)
    }

    fun loadMore() {
        pageState?.hasExpanded = true
        // When the list already holds replies beyond the offset, as after a collapse, they are
        // revealed locally; otherwise the next page is requested from the server at the current
        // offset.
        if ((pageState?.offset ?: 0) < (parentComment?.reply_list?.size ?: 0)) {
            val startIndex = pageState?.offset ?: 0
            // Reveals at most initialListSize more; with initialListSize 3, offset 3 and 10 held,
            // 3 rows are shown and offset becomes 6.
            val loadSize = Math.min(
                    pageState?.initialListSize ?: 0,
                    (parentComment?.reply_list?.size ?: 0) - (pageState?.offset ?: 0)
            )
            pageState?.apply { offset = (pageState?.offset ?: 0) + loadSize }
            // hasMore here is judged against maxSize, which appendReplies sets only once the
            // server reports no more; while it is unset, more remain.
            pageState?.hasMore = (pageState?.maxSize ?: 0) == 0 || (pageState?.offset ?: 0) < (pageState?.maxSize ?: 0)
            notifyRangeAppended(startIndex, loadSize)
        } else {
            parentComment?.id?.let {
                statusCache?.loadReplyList(it, pageState?.offset ?: 0)
            }
        }
    }

    /**
     * Collapses the list back to its initial replies: the event is posted at once, and the rows
     * are removed after a 200 ms delay on the UI thread.
     */
    fun removeFooterDelayed() {
        parentComment?.id?.let {
            EventBus.getDefault().post(PackupReplyListEvent(it))
        }
        ThreadUtils.postOnUiThreadDelayed(Runnable {
            if (parentComment == null || parentComment?.reply_list == null) {
                return@Runnable
            }
            // Computed before offset is reset: with 9 replies plus footer and initialListSize 3,
            // itemCount is 10, so 6 rows are removed starting at position 3.
            val removeSize = itemCount - 1 - (pageState?.initialListSize ?: 0)
            pageState?.hasMore = true
            pageState?.hasExpanded = false
            notifyItemRangeRemoved(pageState?.initialListSize ?: 0, removeSize)
            pageState?.apply { offset = pageState?.initialListSize ?: 0 }
            notifyItemChanged(itemCount - 1)
        }, 200)
    }

    fun setClientItem(clientItem: ClientItem?) {
        this.clientItem = clientItem
    }

    override fun getItemViewType(position: Int): Int {
        // Only the last position is the footer, and only while showFooter is set.
        return if (pageState?.showFooter == true && position >= itemCount - 1) {
            ViewType.FOOTER.ordinal
        } else {
            ViewType.COMMENT.ordinal
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        var viewHolder: BaseViewHolder<*>? = null
        if (viewType == ViewType.COMMENT.ordinal) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_detail_reply_comment, parent, false)
            viewHolder = CommentViewHolder2(view, statusCache)
        } else if (viewType == ViewType.FOOTER.ordinal) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_detail_reply_footer, parent, false)
            // The footer holder is given this adapter in addition to the presenter.
            viewHolder = ReplyListViewHolder(view, statusCache, this@ReplyListAdapter)
        }
        viewHolder?.attachListeners()
        return viewHolder!!
    }

    override fun getItemCount(): Int {
        // The min keeps the count within the held list, so an offset of 6 with 4 replies gives 4
        // rows, plus one for the footer.
        return Math.min(pageState?.offset ?: 0, (parentComment?.reply_list?.size ?: 0)) + (if (pageState?.showFooter == true) 1 else 0)
    }

    override fun onBindViewHolder(holder: BaseViewHolder<*>, position: Int) {
        holder.bindItem(clientItem)
        if (holder is CommentViewHolder2) {
            val replyList = parentComment?.reply_list
            // The size check skips binding a comment row whose position has no reply in the list.
            if (replyList != null && position < replyList.size) {
                holder.bind(replyList[position], position)
            }

        } else if (holder is ReplyListViewHolder) {
            // footer data: total count, expanded flag, footer position, has-more flag
            val sparseArray = SparseArray<Any>(4)
            sparseArray.put(0, parentComment?.reply_count ?: 0)
            sparseArray.put(1, pageState?.hasExpanded ?: 0)
            sparseArray.put(2, itemCount - 1)
            sparseArray.put(3, pageState?.hasMore ?: 0)
            holder.bind(sparseArray, position)
        }
    }
}
