/*
 * Feeds a RecyclerView for a detail screen: adapter position 0 is the fixed header view, positions
 * from headerCount (1) map onto mItems, which mixes a COMMENT_TITLE marker with Comment objects,
 * and an optional footer row follows. Callers change data through addDataList, addReply,
 * deleteComment, loadReplyList and toggleDiggInBackground. Each one mutates mItems or Comment
 * fields and then sends targeted notify calls, often with a Pair payload that the three-argument
 * onBindViewHolder routes to CommentViewHolder for partial redraws. Status-5 comments are also
 * grouped by id in mReplyMap, so a like toggle reaches every stored object under that id. The
 * inflated footer can host a blank spacer view sized by addBlankView and setBlankHeight.
 */
package com.wellavio.android.module.detail.adapter

import android.app.Activity
import android.content.res.Resources
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.LongSparseArray
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import logging.core.Logger2
import com.wellavio.android.common.utils.CountFormatter
import com.wellavio.android.model.ClientItem
import com.wellavio.android.model.Comment
import com.wellavio.android.module.concurrent.MainThreadHelper
import com.wellavio.android.module.detail.DetailPresenter
import com.wellavio.android.module.detail.R
import com.wellavio.android.module.detail.comment3.BaseViewHolder
import com.wellavio.android.module.detail.comment3.CommentHeaderViewHolder
import com.wellavio.android.module.detail.comment3.CommentViewHolder
import com.wellavio.android.module.detail.comment3.DetailViewHolder
import com.wellavio.android.module.detail.comment3.FooterViewHolder
import com.wellavio.android.module.detail.comment3.FooterViewHolder2
import java.lang.ref.WeakReference

/**
 * mActivityRef supplies the inflater and footer strings. mHeaderView is wrapped as the header
 * holder whenever a HEADER type is created.
 */
class DetailAdapter(private val mActivityRef: WeakReference<Activity>, private val presenter: DetailPresenter?, private val mHeaderView: View) : RecyclerView.Adapter<BaseViewHolder<*>>() {

    companion object {
        /**
         * Ordinals double as the integers returned by getItemViewType and compared in
         * onCreateViewHolder, so reordering entries changes every view type value.
         */
        enum class ViewType {
            HEADER,
            SECTION,
            COMMENT,
            FOOTER,
            COMMENT_TITLE,
            REPLY_COMMENT,
            REPLY_FOOTER
        }

        /**
         * Used as the first element of the Pair payloads passed to notifyItemChanged and matched
         * again in the partial onBindViewHolder.
         */
        enum class PayLoadType {
            REFRESH_STAR, //刷新点赞
            REPLY_COMMENT, //回复
            DELETE_COMMENT, //删除
            LOAD_REPLY_LIST //加载更多回复
        }
    }

    private val inflater: LayoutInflater = LayoutInflater.from(mActivityRef.get())

    /**
     * Set on attach; until then scrollToComment and notifyStarChanged do nothing because they
     * reach the list through this field.
     */
    private var recyclerView: RecyclerView? = null

    /**
     * Total shown in the title row; replaced by any nonzero count from addDataList and adjusted by
     * addReply, deleteComment and removeCommentById.
     */
    private var mCommentCount = 0

    /**
     * Holds the most recently inflated footer so the blank spacer can be added to or removed from
     * it later.
     */
    private var footerView: View? = null
    private var blankView: View? = null
    private var mClientItem: ClientItem? = null

    /**
     * Adds one trailing footer row in getItemCount; addDataList sets it to true once the server
     * reports no more pages.
     */
    private var mShowFooter = true
    /**
     * No header
     */
    private var mItems = ArrayList<Any>()

    /**
     * 状态为 5 的评论：评论 id -》 该 id 的评论对象
     */
    private val mReplyMap = LongSparseArray<ArrayList<Comment>>()

    private val TAG = "DetailAdapter"

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    /**
     * for data list add
     */
    fun addDataList(data: List<Comment>, count: Int, hasMore: Boolean, addToFront: Boolean, isStar: Boolean) {
        // Star loads leave footer visibility as it was.
        if (!isStar)
            mShowFooter = !hasMore

        Logger2.tag(TAG).info("addDataList() called with: mShowFooter = $mShowFooter, count = $count, hasMore = $hasMore, addToFront = $addToFront, isStar = $isStar")

        // Status-5 comments are indexed by id so toggleDiggInBackground can update all objects
        // sharing that id.
        data.forEach {
            if (it.status == 5) {
                it.id?.let { id ->
                    var existCommentList: ArrayList<Comment>? = mReplyMap.get(id)

                    if (existCommentList == null) {
                        existCommentList = ArrayList(2)
                        mReplyMap.put(id, existCommentList)
                    }

                    // Compares by identity (===), so re-adding the same object is skipped, but a
                    // distinct object with the same id is stored alongside it.
                    var needAdd = true
                    for (e in existCommentList) {
                        if (e === it) {
                            needAdd = false
                        }
                    }

                    if (needAdd) {
                        existCommentList.add(it)
                    }

                }
            }
        }
        // Example with 3 comments: title goes to index 0, comments to 1–3 and a FOOTER marker to
        // 4; anything already in mItems shifts after them.
        if (isStar && data.size > 0) {
            mItems.add(0, ViewType.COMMENT_TITLE)
            mItems.addAll(1, data)
            mItems.add(data.size + 1, ViewType.FOOTER)
        } else if (!isStar && addToFront && data.size > 0) {
            // A list that already holds comments starts with its title.
            if (mItems.isEmpty()) {
                // On an empty list the title lands at index 0, so the new page starts at index 1
                // right after it.
                mItems.add(ViewType.COMMENT_TITLE)
            }
            mItems.addAll(1, data)
        } else {
            // Plain appends add no title marker.
            mItems.addAll(data)
        }

        // A count of 0 keeps the previous total.
        if (count != 0) {
            mCommentCount = count
        }

        Logger2.tag(TAG).info("add data list=" + data.size + ", count=" + count + ", hasMore=" + hasMore)
    }

    /**
     * addDataList sends no notifications, so this full refresh must follow it for the new rows to
     * appear.
     */
    fun refreshData() {
        Logger2.debug("refreshData")
        notifyDataSetChanged()
    }

    /**
     * Runs only when the comment has has_refer true, and scans all of mItems for a Comment whose
     * id equals refer.refer_comment_id. onFound fires once per match with an mItems index, which
     * callers offset by headerCount. onNotFound fires when nothing matched, including for a null
     * comment.
     */
    private fun locateReferComment(comment: Comment?, callback: CommentLookupCallback?) {
        var found = false
        if (comment?.has_refer == true) {
            for ((index, o) in mItems.withIndex()) {
                if (o is Comment && comment.refer?.refer_comment_id == o.id) {
                    callback?.onFound(index, o)
                    found = true
                }
            }
        }
        if (!found) {
            callback?.onNotFound()
        }
    }

    fun addReply(comment: Comment) {

        // The count is raised and the title row (position headerCount) redrawn before the lookup,
        // whether the new comment is a reply or top level.
        mCommentCount++
        notifyItemChanged(headerCount)
        locateReferComment(comment, object : CommentLookupCallback {
            override fun onFound(position: Int, existingComment: Comment) {
                // A reply to a listed comment is not given its own row; the parent row receives it
                // through a REPLY_COMMENT payload.
                notifyItemChanged(headerCount + position, Pair(PayLoadType.REPLY_COMMENT, comment))
            }

            override fun onNotFound() {
                insertComment(comment)
            }
        })
    }

    /**
     * Example on an empty list: the title goes to index 0 (position 1), then the comment to index
     * 1 (position 2). Otherwise the comment goes straight after the existing title.
     */
    private fun insertComment(comment: Comment) {
        if (mItems.size <= 0) {
            mItems.add(ViewType.COMMENT_TITLE)
            notifyItemInserted(headerCount)
        }
        mItems.add(1, comment)
        notifyItemInserted(headerCount + 1)
    }


    /**
     * A found parent means a reply: the count drops by one and the parent gets a DELETE_COMMENT
     * payload. Otherwise removeCommentById adjusts the count itself. The title row is redrawn last
     * so it shows the new total.
     */
    fun deleteComment(id: Long, comment: Comment?) {
        locateReferComment(comment, object : CommentLookupCallback {
            override fun onFound(position: Int, existingComment: Comment) {
                mCommentCount--
                notifyItemChanged(headerCount + position, Pair(PayLoadType.DELETE_COMMENT, comment))
            }

            override fun onNotFound() {
                removeCommentById(id)
            }
        })
        notifyItemChanged(headerCount)
    }

    /**
     * The parent row is found through the first comment's refer. The list and showMore are packed
     * into a SparseArray under keys 0 and 1, which the partial bind reads back.
     */
    fun loadReplyList(commentList: List<Comment>, showMore: Boolean) {
        if (commentList.isEmpty())
            return
        val comment = commentList[0]

        locateReferComment(comment, object : CommentLookupCallback {
            override fun onFound(position: Int, existingComment: Comment) {
                notifyItemChanged(headerCount + position, Pair(PayLoadType.LOAD_REPLY_LIST,
                        SparseArray<Any>(2).apply {
                            this.put(0, commentList)
                            this.put(1, showMore)
                        }))
            }

            override fun onNotFound() {
                Logger2.tag(TAG).error("onNotFound: error")
            }
        })

    }

    /**
     * Removes every Comment whose id matches, not just the first. Example: a comment with
     * reply_count 4 lowers the total by 5. pos is the mItems index read before remove(), and is
     * notified at pos + headerCount.
     */
    private fun removeCommentById(id: Long) {
        val iterator = mItems.listIterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            if (item is Comment) {
                val c = item
                if (c.id != null && c.id == id) {
                    val pos = iterator.previousIndex()
                    iterator.remove()
                    if (pos >= 0) {
                        mCommentCount -= 1 + (c.reply_count ?: 0).toInt()
                        notifyItemRemoved(pos + headerCount)
                    }
                }
            }
        }
    }

    /**
     * Lets locateReferComment report each matching row, or its absence, to the caller's handling.
     */
    interface CommentLookupCallback {
        fun onFound(position: Int, existingComment: Comment)
        fun onNotFound()
    }

    /**
     * Chooses a holder by the ordinal. A type with no branch here leaves viewHolder null, and the
     * !! then throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        Logger2.debug("onCreateViewHolder() called with: viewType = [$viewType]")
        var viewHolder: BaseViewHolder<*>? = null


        if (viewType == ViewType.HEADER.ordinal) {
            viewHolder = DetailViewHolder(mHeaderView, presenter)

        } else if (viewType == ViewType.SECTION.ordinal) {
            viewHolder =
                    FooterViewHolder2(inflater.inflate(R.layout.layout_detail_divide, parent, false), presenter)
        } else if (viewType == ViewType.COMMENT.ordinal) {
            viewHolder = CommentViewHolder(inflater.inflate(R.layout.item_detail_comment, parent, false), presenter)

        } else if (viewType == ViewType.FOOTER.ordinal) {
            // The footer is remembered so addBlankView and setBlankHeight can act on it. A blank
            // view created before this footer existed, or detached from an older footer, is
            // attached here.
            inflater.inflate(R.layout.layout_detail_footer, parent, false)?.apply {
                this@DetailAdapter.footerView = this
                blankView?.apply {
                    // only attach the blank view when it is not already in a parent
                    if (this.parent == null) {
                        addBlankView(this)
                    }
                }
                viewHolder = FooterViewHolder(this, presenter)
            }
        } else if (viewType == ViewType.COMMENT_TITLE.ordinal) {
            viewHolder = CommentHeaderViewHolder(inflater.inflate(R.layout.layout_detail_header, parent, false), presenter)
        }
        // Listeners are attached once per holder at creation, not on each bind.
        viewHolder?.attachListeners()
        return viewHolder!!
    }

    override fun onBindViewHolder(holder: BaseViewHolder<*>, position: Int) {
        Logger2.debug("onBindViewHolder() normal called with: holder = [$holder], position = [$position]")
        // Every holder receives mClientItem first, even while it is still null.
        holder.bindItem(mClientItem)
        when (holder) {
            is CommentHeaderViewHolder -> {
                holder.commentView.text = "全部评论 · "
                holder.commentCountView.text = CountFormatter.format(mCommentCount.toLong())
            }
            is FooterViewHolder2 -> {
                holder?.bind("", position)
            }
            is CommentViewHolder -> {
                // getCommentAt returns null when the index holds a marker such as FOOTER, and the
                // holder is then left unbound.
                getCommentAt(position)?.let { holder?.bind(it, position) }
            }
            is FooterViewHolder -> {
                // With no items the footer shows the comment_not_have_more string, otherwise
                // expect_comment; an empty string is used once the Activity is gone.
                val footerText = if (mItems.isEmpty()) mActivityRef.get()?.getString(R.string.comment_not_have_more)
                        ?: "" else
                    mActivityRef.get()?.getString(R.string.expect_comment) ?: ""
                holder?.bind(footerText, position)
            }
            else -> {
            }
        }
    }

    /**
     * Converts an adapter position to an mItems index by subtracting headerCount. Returns null for
     * non-Comment entries or indexes past the end. Callers pass positions at or after headerCount.
     */
    private fun getCommentAt(i: Int): Comment? {
        var i = i
        i -= headerCount
        if (i < mItems.size) {
            val item = mItems[i]
            if (item is Comment) {
                return item
            }
        }
        return null
    }

    /**
     * Each payload that is a Pair is dispatched by its first element, and anything else is
     * skipped. Holders that are not CommentViewHolder ignore all payloads. An empty list falls
     * through to super, which performs the full bind.
     */
    override fun onBindViewHolder(holder: BaseViewHolder<*>, position: Int, payloads: MutableList<Any>) {
        Logger2.debug("onBindViewHolder() specific called with: holder = [$holder], position = [$position], payloads = [$payloads]")
        if (payloads != null && !payloads.isEmpty()) {
            for (o in payloads) {
                val payload = o as? Pair<*, *> ?: continue

                if (payload.first == PayLoadType.REFRESH_STAR) {
                    (holder as? CommentViewHolder)?.updateLikeState(true)
                } else if (payload.first == PayLoadType.REPLY_COMMENT) {
                    (payload.second as? Comment)?.let { (holder as? CommentViewHolder)?.addReply(it) }
                } else if (payload.first == PayLoadType.DELETE_COMMENT) {
                    (payload.second as? Comment)?.let { (holder as? CommentViewHolder)?.removeReply(it) }
                } else if (payload.first == PayLoadType.LOAD_REPLY_LIST) {
                    // A malformed LOAD_REPLY_LIST payload is skipped rather than failing the bind.
                    val pair = payload.second as? SparseArray<*> ?: continue
                    val list = pair.get(0) as? List<Comment> ?: continue
                    val showMore = pair.get(1) as? Boolean ?: continue
                    (holder as? CommentViewHolder)?.setReplies(list, showMore)
                }
            }
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }

    }


    /**
     * Example with mItems [title, c1, c2] and the footer shown: position 0 is HEADER, 1
     * COMMENT_TITLE, 2–3 COMMENT, 4 FOOTER. Every later index inside mItems reports COMMENT
     * whatever element it holds.
     */
    override fun getItemViewType(position: Int): Int {
        var position = position
        position -= headerCount
        if (position < 0) {
            return ViewType.HEADER.ordinal // header
        } else if (position == 0 && mItems.size != 0) {
            return ViewType.COMMENT_TITLE.ordinal
        } else if (position < mItems.size) {
            return ViewType.COMMENT.ordinal
        } else {
            return ViewType.FOOTER.ordinal
        }
    }

    /**
     * One header, plus every mItems entry including markers, plus the footer when mShowFooter is
     * set.
     */
    override fun getItemCount(): Int {
        return headerCount + mItems.size + (if (mShowFooter) 1 else 0)
    }

    /**
     * Runs on the main thread because it mutates comments and notifies the adapter. A status-5
     * comment toggles each object stored under its id in mReplyMap; the passed object changes only
     * if it is among them. Any other comment toggles just itself.
     */
    fun toggleDiggInBackground(comment: Comment?, isReply: Boolean) {

        MainThreadHelper.runOnMainThread(Runnable {
            if (comment == null || comment.id == null) {
                return@Runnable
            }
            if (comment.status == 5) {
                comment.id?.let { id ->
                    mReplyMap.get(id)?.forEach {
                        toggleDigg(it)
                    }
                }
            } else {
                toggleDigg(comment)
            }
            notifyStarChanged(comment)
        })
    }

    /**
     * A null user_digg counts as not liked and a null digg_count as 0. Example: false and 7 become
     * true and 8; null and null become true and 1.
     */
    fun toggleDigg(comment: Comment) {
        val like = comment.user_digg?.not() ?: true
        val diggCount = if (comment.digg_count == null) 0 else comment.digg_count ?: 0
        val newDiggCount = if (like) diggCount + 1 else diggCount + -1

        comment.user_digg = like
        comment.digg_count = newDiggCount
    }

    /**
     * Only rows currently on screen get a REFRESH_STAR payload; off-screen rows pick up the new
     * state on their next full bind. When nothing is visible, both ends are -1,
     * getItemViewType(-1) reports HEADER and nothing is notified.
     */
    private fun notifyStarChanged(comment: Comment) {
        recyclerView?.layoutManager?.let {
            if (it is LinearLayoutManager) {
                val firstVisibleItemPosition = it.findFirstVisibleItemPosition()
                val lastVisibleItemPosition = it.findLastVisibleItemPosition()
                for (i in firstVisibleItemPosition..lastVisibleItemPosition) {
                    if (getItemViewType(i) == ViewType.COMMENT.ordinal) {
                        getCommentAt(i)?.let {
                            it.id?.let {
                                if (it == comment.id) {
                                    notifyItemChanged(i, Pair(PayLoadType.REFRESH_STAR, comment))
                                }
                            }
                        }

                    }
                    if (i == lastVisibleItemPosition) {
                        break
                    }
                }
            }
        }

    }


    /**
     * No notification is sent; the item reaches holders on their next bind.
     */
    fun setClientItem(item: ClientItem) {
        mClientItem = item
    }

    /**
     * Counts markers as well as comments.
     */
    val dataSize: Int
        get() = mItems.size

    private val headerCount: Int
        get() = 1

    /**
     * isDigg is not read; the new state comes from flipping the comment's own user_digg.
     */
    fun diggComment(comment: Comment, isDigg: Boolean) {
        toggleDiggInBackground(comment, false)
    }

    /**
     * Scrolls to the first comment with this id; does nothing if it is absent or the adapter is
     * not attached.
     */
    fun scrollToComment(commentId: Long) {
        var targetPos = -1
        mItems.forEachIndexed { index, any ->
            if (targetPos < 0 && any is Comment && any.id == commentId) {
                targetPos = index
                return@forEachIndexed
            }
        }
        if (targetPos >= 0)
            recyclerView?.smoothScrollToPosition(headerCount + targetPos)
    }

    fun diggReply(comment: Comment, isDigg: Boolean) {
        toggleDiggInBackground(comment, true)
    }

    /**
     * The spacer is as tall as the full screen from the system display metrics and goes first in
     * the footer. With no footer yet it is only stored, to be attached when the footer is
     * inflated.
     */
    fun addBlankView(view: View) {
        blankView = view
        val displaymetrics = Resources.getSystem().displayMetrics
        val blankHeight = displaymetrics.heightPixels
        val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, blankHeight)
        (footerView as? ViewGroup)?.addView(blankView, 0, params)
    }

    /**
     * A height of 0 detaches the spacer from the footer, but it is kept in blankView so a newly
     * inflated footer can attach it again. Any other value only rewrites its layout height.
     */
    fun setBlankHeight(height: Int) {
        if (height == 0) {
            (footerView as? ViewGroup)?.removeView(blankView)
        } else {
            blankView?.apply {
                val layoutParams = this.layoutParams
                layoutParams?.height = height
                this.layoutParams = layoutParams
                Logger2.debug("adjustBlankHeight: height=$height")
            }
        }
    }
}
