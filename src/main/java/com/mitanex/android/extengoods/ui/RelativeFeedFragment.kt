/*
 * Hosts the related-goods feed under a goods page. Arguments written by newInstance feed
 * createPresenter, which builds a GoodsListItem, and createAdapter wraps that presenter in a
 * RelativeFeedAdapter. Once the activity is created, loading starts and a log context is cached
 * for this fragment if none exists yet. Each refresh or load-more reads a has-more flag from the
 * verify info and refreshes the adapter's footer before the base class handles the list.
 */
package com.mitanex.android.extengoods.ui

import android.os.Bundle
import android.util.SparseArray
import com.mitanex.android.extengoods.presenter.GoodsListItem
import com.wellavio.android.common.callback.LogDataCache
import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.FeedAdapter
import com.wellavio.android.life.basefeed.FeedItemOperations
import com.wellavio.android.model.FeedData
import com.wellavio.android.model.ModelResult
import com.wellavio.android.moblog.LogDataWrapper

class RelativeFeedFragment : BaseFeedFragment() {

    override fun createPresenter(listId: Int): FeedItemOperations.FeedActionHandler {

        // arguments is force-unwrapped, so the fragment must be created with a Bundle, as
        // newInstance does. A missing item id becomes an empty string.
        val type = arguments!!.getInt("exten_good_type")
        val goodId = arguments!!.getString("item_id") ?: ""
        return GoodsListItem(type, goodId, listId)
    }

    override fun createAdapter(): FeedAdapter {
        return RelativeFeedAdapter(this, presenter)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        presenter.loadData()
        setLoadFromNet(true)
        // Log data is written only when nothing is cached for this fragment yet, so an existing
        // entry is kept.
        if (LogDataCache.getLogData(this) == null) {
            if (activity is ExtenGoodsActivity && (activity as ExtenGoodsActivity).logDataWrapper != null) {
                val logDataWrapper = (activity as ExtenGoodsActivity).logDataWrapper
                LogDataCache.putLogData(this, LogDataWrapper("card", logDataWrapper?.from_page, "card_note", logDataWrapper?.from_page_type))

            } else {
                LogDataCache.putLogData(this, LogDataWrapper("card", null, "card_note", null))
            }
        }
    }

    /**
     * Starts true, so until a page reports the flag, the argument passed to refreshFooter is
     * false.
     */
    private var hasMoreData: Boolean = true

    override fun onRefreshSuccess(list: List<FeedData>, verifyInfo: Any?, originModel: ModelResult<*>?) {
        if (verifyInfo is SparseArray<*>) {
            // Key 0 of the SparseArray carries the flag, and a null entry keeps the previous
            // value. For example, after a page reported false, a later page without the key still
            // yields false.
            val verifyHasMoreData = verifyInfo[0]
            if (verifyHasMoreData != null) {
                hasMoreData = verifyHasMoreData as Boolean
            }
        }
        (adapter as RelativeFeedAdapter).refreshFooter(!hasMoreData && (!com.bytedance.common.utility.collection.b_2.a(list) || adapter.itemCount > 0))
        // Runs after the footer refresh above, so the adapter's footer state is set before the
        // base class processes this page.
        super.onRefreshSuccess(list, verifyInfo, originModel)
    }

    override fun onLoadMoreSuccess(list: List<FeedData>, verifyInfo: Any?, originModel: ModelResult<*>?) {
        if (verifyInfo is SparseArray<*>) {
            val verifyHasMoreData = verifyInfo[0]
            if (verifyHasMoreData != null) {
                hasMoreData = verifyHasMoreData as Boolean
            }
        }
        (adapter as RelativeFeedAdapter).refreshFooter(!hasMoreData && (!com.bytedance.common.utility.collection.b_2.a(list) || adapter.itemCount > 0))
        // Same order as in onRefreshSuccess: the footer is refreshed first, then the base class
        // handles the page.
        super.onLoadMoreSuccess(list, verifyInfo, originModel)
    }

    override fun isSwipeEnabled(): Boolean {
        return false
    }

    override fun getEventName(): String {
        return "card"
    }

    override fun getChannelType(): String {
        return ""
    }

    companion object {
        /**
         * Creates the fragment by reflection so that a subclass type can be passed in. Any
         * exception is printed and the method returns null.
         */
        fun <T : RelativeFeedFragment> newInstance(clazz: Class<T>, feedType: Int, goodId:String, listId: Int): T? {
            return try {
                val feedFragment = clazz.newInstance()
                val args = Bundle()
                args.putInt("list_id", listId)
                args.putString("item_id", goodId)
                args.putInt("exten_good_type", feedType)
                feedFragment.arguments = args
                feedFragment
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }
}
