/*
 * Drives a RecyclerView feed from a LinkedList of FeedWrapper entries, optionally preceded by one
 * header row at adapter position 0. getItemViewType reads each entry's cell_type and its nested
 * item or display type to pick a view-type number. onCreateFeedViewHolder turns that number into a
 * holder and layout, and onBindViewHolder binds the entry. The payload overload applies small
 * updates per cell_type instead of a full rebind. While a header view is set, every data index is
 * the adapter position minus one, and the insert helpers offset their notifications to match;
 * attach and detach forward to the holders' onShow and onHide, and detach also passes item holders
 * to the fragment's video controller.
 */
package com.wellavio.android.life.basefeed

import android.support.v7.widget.RecyclerView
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.wellavio.android.life.basefeed.invalid.InvalidCellViewHolder
import com.wellavio.android.life.basefeed.view.BaseCommunityFeedViewHolder
import com.wellavio.android.life.basefeed.view.BaseFeedViewHolder
import com.wellavio.android.life.basefeed.view.ChannelTopicListViewHolder
import com.wellavio.android.life.basefeed.view.CommunityLongImageViewHolder
import com.wellavio.android.life.basefeed.view.CommunityMultiImageViewHolder
import com.wellavio.android.life.basefeed.view.FavourTimelineViewHolder
import com.wellavio.android.life.basefeed.view.FeedCardViewHolder
import com.wellavio.android.life.basefeed.view.FeedItemBinder
import com.wellavio.android.life.basefeed.view.FeedItemViewHolder
import com.wellavio.android.life.basefeed.view.FeedItemViewHolder2
import com.wellavio.android.life.basefeed.view.RecommendSectionViewHolder
import com.wellavio.android.life.basefeed.view.RecommendUserViewHolder2
import com.wellavio.android.life.basefeed.view.TopicCardViewHolder2
import com.wellavio.android.life.basefeed.view.TopicCardViewHolder3
import com.wellavio.android.life.basefeed.view.TopicBinderViewHolder
import com.wellavio.android.life.basefeed.view.TopicListCardHolder
import com.wellavio.android.model.Comment
import java.util.LinkedList

/**
 * Holders receive the fragment and the action handler given here; the fragment also supplies the
 * Context for inflation and the video controller used on detach.
 */
open class FeedAdapter(val context: BaseFeedFragment, val presenter :FeedItemOperations.FeedActionHandler): RecyclerView.Adapter<BaseFeedViewHolder>(){
    /**
     * Data bound into the header row. setHeader, updateHeader and removeHeader set and clear it
     * together with headerView.
     */
    protected var headerItem : FeedWrapper? = null
    /**
     * The pre-built header view; non-null means position 0 is the header, which adds one to
     * getItemCount and shifts every data index by one.
     */
    private var headerView: View? = null
    /**
     * Feed entries in display order; prependItems and appendItems add at either end with addFirst
     * and addLast.
     */
    val dataList = LinkedList<FeedWrapper>()

    /**
     * Wraps the stored headerView itself instead of inflating a layout; its lifecycle and bindItem
     * hooks are empty, so attach, detach and bindItem change nothing for the header unless a
     * subclass overrides them.
     */
    open class HeaderViewHolder(context: BaseFeedFragment, presenter :FeedItemOperations.FeedActionHandler, open val rootView: View
    ) : BaseFeedViewHolder(context, presenter, rootView){
        override fun onShow() {
        }

        override fun onHide() {
        }

        override fun bindItem(item: FeedWrapper) {
        }

        /** The view the header content goes in. */
        open fun recordShowTime(): View? = rootView
    }

    /**
     * Delegates to the open onCreateFeedViewHolder, so subclasses can add view types while this
     * override stays fixed.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseFeedViewHolder =
            onCreateFeedViewHolder(parent, viewType)

    /** The holder for a view type; lists with cells of their own override this. */
    open fun onCreateFeedViewHolder(parent: ViewGroup, viewType: Int): BaseFeedViewHolder {
        // Maps the numbers from getItemViewType to holders. Every branch inflates with
        // attachToRoot false, so the RecyclerView attaches the view itself using the parent's
        // layout params. Types 0 and 2 share FeedCardViewHolder, and 11, 12 and 20 share the
        // community_feed_frame layout.
        when(viewType){
            0, 2 ->{
                return FeedCardViewHolder(this.context, presenter, LayoutInflater.from(this.context.context).inflate(R.layout.feed_item_frame, parent, false))
            }
            1 ->{
                return FeedItemViewHolder(this.context, presenter, LayoutInflater.from(this.context.context).inflate(R.layout.feed_item_frame, parent, false))
            }
            3 -> {
                return TopicCardViewHolder3(this.context, presenter, LayoutInflater.from(this.context.context).inflate(R.layout.feed_topic_frame, parent, false))
            }
            4 -> {
                return TopicCardViewHolder2(this.context, presenter, LayoutInflater.from(this.context.context).inflate(R.layout.feed_topic_frame, parent, false))
            }
            5 -> {
                return RecommendUserViewHolder2(this.context, presenter, LayoutInflater.from(this.context.context).inflate(R.layout.feed_recommend_item_layout, parent, false))
            }
            6 -> {
                return RecommendSectionViewHolder(this.context, presenter, LayoutInflater.from(this.context.context).inflate(R.layout.feed_recommend_users_layout, parent, false))
            }
            7 ->{
                return TopicListCardHolder(this.context, presenter, LayoutInflater.from(this.context.context).inflate(R.layout.feed_topic_list_card_frame, parent, false))
            }
            // header view type
            10 -> {
                // Reuses the single stored header view and throws if headerView is null;
                // getItemViewType only returns 10 while it is set.
                return HeaderViewHolder(this.context, presenter, this.headerView!!)
            }
            11 ->{
                return CommunityMultiImageViewHolder(this.context, presenter, LayoutInflater.from(this.context.context).inflate(R.layout.community_feed_frame, parent, false))
            }
            12 ->{
                return TopicBinderViewHolder(this.context, presenter, LayoutInflater.from(this.context.context).inflate(R.layout.community_feed_frame, parent, false))
            }
            13 ->{
                return FavourTimelineViewHolder(this.context, presenter, LayoutInflater.from(this.context.context).inflate(R.layout.community_feed_favour_time_line, parent, false))
            }
            20 -> {
                return CommunityLongImageViewHolder(this.context, presenter, LayoutInflater.from(this.context.context).inflate(R.layout.community_feed_frame, parent, false))
            }
            21 -> {
                return ChannelTopicListViewHolder(this.context, presenter, LayoutInflater.from(this.context.context).inflate(R.layout.feed_channel_topic_list, parent, false))
            }
            else ->{
                // Any unmapped number, including the -1 that getItemViewType returns for unknown
                // or incomplete entries, gets the invalid-cell holder instead of failing.
                return InvalidCellViewHolder(this.context, presenter, LayoutInflater.from(this.context.context).inflate(R.layout.feed_invalid_cell, parent, false))
            }
        }
    }

    /**
     * Example: three entries plus a header gives 4.
     */
    override fun getItemCount(): Int {
        return if(this.headerView != null){
            dataList.size + 1
        }else{
            dataList.size
        }
    }

    override fun onBindViewHolder(holder: BaseFeedViewHolder, position: Int) {
        // Translates the adapter position to a dataList index; with a header, position 3 reads
        // dataList[2].
        val relativePos =
            if (headerView != null) {
                if (position == 0) {
                    if (headerItem != null) {
                        // The header row binds headerItem and passes the data count as the total,
                        // which does not include the header.
                        holder?.bind(headerItem!!, position, dataList.size)
                        return
                    } else {
                        position
                    }
                } else {
                    position - 1
                }
            } else {
                position
            }
        // Positions past the end of dataList are left unbound.
        if(dataList.size > relativePos && holder != null){
            holder.bind(dataList[relativePos], position, dataList.size)
        }
    }

    // Partial updates: each cell type handles its own payloads, anything else falls back to a full bind
    override fun onBindViewHolder(holder: BaseFeedViewHolder, position: Int, payloads: MutableList<Any>) {
        val relativePos =
            if (headerView != null) {
                if (position == 0) {
                    if (headerItem != null) {
                        // RecyclerView.Adapter's default payload bind calls the two-argument
                        // onBindViewHolder, so the header always gets a full rebind.
                        super.onBindViewHolder(holder, position, payloads)
                        return
                    } else {
                        position
                    }
                } else {
                    position - 1
                }
            } else {
                position
            }
        if(dataList.size > relativePos){
            // Payload codes mean different things per cell_type: 2 is recordShowTime for cell type
            // 1 but reportStayImpression for 13. In each branch an empty payload list makes takeIf
            // return null, so the let yields null and the elvis falls back to a full bind; the
            // same happens when the holder is not the expected class or feedData is null. A
            // non-empty list never triggers a full bind, even when no code matches.
            dataList[relativePos].feedData?.let { feedData ->
                when (feedData.cell_type.toInt()) {
                    // Counts are read from the entry at bind time, so the model must be updated
                    // before notifying. For example, notifyItemChanged(pos, 0) after a like
                    // redraws only the liked state using the stored stats.like_count.
                    1 -> {
                        (holder as? FeedItemViewHolder2)?.let { vh ->
                            payloads?.takeIf { it.isNotEmpty() }?.forEach { payload ->
                                (payload as? Int)?.also {
                                    when (it) {
                                        0 -> {
                                            dataList[relativePos].feedData?.item?.stats?.like_count?.also {
                                                vh.showLikeState(it)
                                            }
                                        }
                                        1 -> {
                                            dataList[relativePos].feedData?.item?.stats?.like_count?.also {
                                                vh.showUnlikeState(it)
                                            }
                                        }
                                        2 -> {
                                            vh.recordShowTime()
                                        }
                                        3 -> {
                                            vh.reportStayImpression()
                                        }
                                        4 ->{
                                            (vh as? FeedItemBinder)?.bindItem(4, dataList[relativePos].feedData?.item?.stats?.play_count)
                                        }
                                        5, 6 ->{
                                            dataList[relativePos].feedData?.item?.stats?.comment_count?.also {
                                                vh.setCommentCount(it)
                                            }
                                        }
                                        8 ->{
                                            dataList[relativePos].feedData?.item?.stats?.share_count?.also {
                                                vh.setShareCount(it)
                                            }
                                        }
                                    }
                                }
                            }
                        } ?: super.onBindViewHolder(holder, position, payloads)
                    }
                    // Payloads are a Pair whose second value must be a SparseArray holding the
                    // user id as a Long under key 0. Any other second value makes the hard cast
                    // throw, and a non-Long id is skipped.
                    3 -> {
                        (holder as? RecommendSectionViewHolder)?.let { vh ->
                            payloads?.takeIf { it.isNotEmpty() }?.forEach { payload ->
                                (payload as? Pair<Int, Any>)?.also {
                                    when (it.first) {
                                        2 -> {
                                            ((it.second as SparseArray<*>).get(0) as? Long)?.also {
                                                vh.markFollowed(it)
                                            }
                                        }
                                        3 -> {
                                            ((it.second as SparseArray<*>).get(0) as? Long)?.also {
                                                vh.markUnfollowed(it)
                                            }
                                        }
                                    }
                                }
                            }
                        } ?: super.onBindViewHolder(holder, position, payloads)
                    }
                    // The payload's content is ignored. Each payload re-reads topic_list from the
                    // entry, so two queued payloads call updateTopicList twice.
                    7 -> {
                        (holder as? TopicListCardHolder)?.let { vh ->
                            payloads?.takeIf { it.isNotEmpty() }?.forEach { payload ->
                                vh.updateTopicList(
                                    dataList[relativePos].feedData?.topic_list_card?.topic_list)
                            }
                        } ?: super.onBindViewHolder(holder, position, payloads)
                    }
                    // Cell type 8 is what getItemViewType maps to view type 5. Only Int codes 2
                    // and 3 are acted on.
                    8 -> {
                        (holder as? RecommendUserViewHolder2)?.let { vh ->
                            payloads?.takeIf { it.isNotEmpty() }?.forEach { payload ->
                                (payload as? Int)?.also {
                                    when (it) {
                                        2 -> {
                                            vh.recordShowTime()
                                        }
                                        3 -> {
                                            vh.reportStayImpression()
                                        }
                                    }
                                }
                            }
                        } ?: super.onBindViewHolder(holder, position, payloads)
                    }
                    // Payloads are a Pair of code and SparseArray. Code 16 takes the Comment under
                    // key 1, and codes 10 and 11 take the id String under key 2 and pass the code
                    // on to updateGoodsItemState. Missing or mistyped values are skipped.
                    13 -> {
                        (holder as? BaseCommunityFeedViewHolder)?.let { vh ->
                            payloads?.takeIf { it.isNotEmpty() }?.forEach { payload ->
                                (payload as? Pair<Int, SparseArray<Any>>)?.also {
                                    when (it.first) {
                                        0 -> {
                                            vh.showLikeAnimation()
                                        }
                                        1 -> {
                                            vh.showUnlikeAnimation()
                                        }
                                        2 -> {
                                            vh.reportStayImpression()
                                        }
                                        3 ->{
                                            vh.showUnfollowed()
                                        }
                                        16 ->{
                                            (it.second.get(1) as? Comment)?.also { comment ->
                                                vh.addComment(comment)
                                            }
                                        }
                                        17 ->{
                                            vh.updateAvatar()
                                        }
                                        10, 11 ->{
                                            (it.second.get(2) as? String)?.also { id ->
                                                vh.updateGoodsItemState(id, it.first)
                                            }
                                        }
                                    }
                                }
                            }
                        } ?: super.onBindViewHolder(holder, position, payloads)
                    }
                    // Cell type 14 is what getItemViewType maps to view type 13, the
                    // FavourTimelineViewHolder.
                    14 ->{
                        (holder as? FavourTimelineViewHolder)?.let { vh ->
                            payloads?.takeIf { it.isNotEmpty() }?.forEach { payload ->
                                (payload as? Int)?.also {
                                    when (it) {
                                        2 ->{
                                            vh.recordShowTime()
                                        }
                                        3 ->{
                                            vh.reportStayImpression()
                                        }
                                    }
                                }
                            }
                        } ?: super.onBindViewHolder(holder, position, payloads)
                    }
                    else -> super.onBindViewHolder(holder, position, payloads)
                }
            }?:super.onBindViewHolder(holder, position, payloads)
        }
    }

    /**
     * When the holder is a FeedItemBinder, its item holder is passed to the video controller's
     * detachToPool. This is skipped when getVideoController returns null.
     */
    override fun onViewDetachedFromWindow(holder: BaseFeedViewHolder) {
        holder?.onHide()
        if(holder is FeedItemBinder){
            this.context.getVideoController()?.detachToPool(holder.getItemHolder())
        }
    }

    override fun onViewAttachedToWindow(holder: BaseFeedViewHolder) {
        holder?.onShow()
    }

    open fun prependItems(list : List<FeedWrapper>){
        // Reversing before addFirst keeps the batch in its given order: adding [A, B] to [X] gives
        // [B, X], then [A, B, X]. An empty list does nothing and sends no notification.
        list.takeIf { it.isNotEmpty() }?.reversed()?.also { newList ->
            newList.forEach {
                dataList.addFirst(it)
            }
            if (this.headerView != null) {
                // The inserted rows start right after the header row.
                notifyItemRangeInserted(1, newList.size)
            } else {
                notifyItemRangeInserted(0, newList.size)
            }
        }

    }

    open fun appendItems(list: List<FeedWrapper>){
        list.takeIf { it.isNotEmpty() }?.also { newList ->
            newList.forEach {
                dataList.addLast(it)
            }
            if(this.headerView != null){
                // The new rows start at the old data size, plus one for the header. Appending 3
                // entries to 5 notifies from 5, or from 6 with a header.
                notifyItemRangeInserted(dataList.size - newList.size + 1, newList.size)
            }else {
                notifyItemRangeInserted(dataList.size - newList.size, newList.size)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Row 0 is the header whenever headerView is set.
        if(headerView != null && position == 0){
            return 10
        }
        val relativePos =
            if (headerView != null) {
                if (position == 0) {
                    position
                } else {
                    position - 1
                }
            } else {
                position
            }
        if(dataList.size > relativePos){
            // Unknown cell types, a null feedData, missing nested data or an index past the end
            // fall through to -1, which becomes an invalid cell. An unrecognized
            // topic_display_type or item_type under a known cell type instead throws
            // IllegalStateException from error().
            dataList[relativePos].feedData?.also {feedData ->
                when(feedData.cell_type.toInt()){
                    // Example: cell_type 5 with topic_display_type 1 gives view type 4, which
                    // creates TopicCardViewHolder2.
                    5 -> {
                        feedData.topic_card?.let {topicCard ->
                            return when(topicCard.topic_display_type.toInt()){
                                0 -> 3
                                1 -> 4
                                else -> error("Cannot resolve view type")
                            }
                        }
                    }
                    3 -> return 6
                    7 -> return 7
                    // Item types 1, 2 and 6 map to 0, 1 and 2, and both 0 and 2 become
                    // FeedCardViewHolder.
                    1 ->{
                        feedData.item?.let{item ->
                            return when(item.item_type.toInt()){
                                1 -> 0
                                2 -> 1
                                6 -> 2
                                else -> error("Cannot resolve view type")
                            }
                        }
                    }
                    // Both community_cell and its community_item must be present; otherwise the
                    // entry falls through to -1.
                    13 ->{
                        feedData.community_cell?.let { cell ->
                            cell.community_item?.let { item ->
                                return when(item.item_type.toInt()){
                                    1 -> 11
                                    2 -> 12
                                    6 -> 20
                                    else -> error("Cannot resolve view type")
                                }
                            }
                        }
                    }
                    14 ->{
                        return 13
                    }
                    8 -> return 5
                    20 -> return 21
                }
            }
        }
        return -1
    }
    
    /**
     * Gives subclasses read access, since headerView is private and only the header methods here
     * change it.
     */
    protected fun getHeaderViewProtected() = headerView

    /**
     * Keeps any header and removes only the data rows; notifyDataSetChanged then rebinds
     * everything.
     */
    fun clearDataList(){
        this.dataList.clear()
        notifyDataSetChanged()
    }

    /**
     * Returns the live dataList, not a copy. Callers that change it must send the matching notify
     * calls themselves.
     */
    fun getItemList() = dataList

    /**
     * A null item leaves the header untouched even though a view is passed. Otherwise it notifies
     * an insert at 0, which shifts every data row down by one.
     */
    fun setHeader(item : FeedWrapper?, view: View){
        item?.also {
            headerItem = it
            headerView = view
            notifyItemInserted(0)
        }
    }

    /**
     * Does nothing when no header item is set. Otherwise position 0 is removed, and data indices
     * again equal adapter positions.
     */
    fun removeHeader(){
        if(headerItem != null) {
            headerView = null
            headerItem = null
            notifyItemRangeRemoved(0, 1)
        }
    }

    fun getHeaderView() = headerView

    /**
     * Replaces an existing header in place with notifyItemChanged(0), which rebinds headerItem
     * through onBindViewHolder. Without an existing header it falls back to setHeader, and a null
     * item is ignored.
     */
    fun updateHeader(item : FeedWrapper?, view: View){
        item?.also {
            if (headerItem != null) {
                headerItem = it
                headerView = view
                notifyItemChanged(0)
            } else {
                setHeader(it, view)
            }
        }
    }
}
