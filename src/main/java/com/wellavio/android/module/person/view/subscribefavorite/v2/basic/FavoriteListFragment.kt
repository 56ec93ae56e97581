/*
 * Serves as the base fragment for one favorites tab. It builds its subclass's presenter and loads
 * the cached list as soon as the activity exists. It then copies the profile's userId from the
 * arguments into that presenter. Refresh and load-more results pass through here so the favorite
 * counts in the result extra reach SubscribeFavoritesActivity before the base class shows the
 * items. A change event for the current user's own supported items sets needRefresh; the next
 * onResume asks the presenter for a network refresh, and a completed refresh clears the flag.
 */
package com.wellavio.android.module.person.view.subscribefavorite.v2.basic

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bytedance.article.common.debug.check.EnsureHelper
import com.wellavio.android.auto.PersonService_Proxy
import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.FeedItemOperations
import com.wellavio.android.life.basefeed.view.LeftSpacingDecoration
import com.wellavio.android.model.FeedData
import com.wellavio.android.model.ModelResult
import com.wellavio.android.model.event.ExtenGoodChangeEvent
import com.wellavio.android.module.concurrent.MainThreadHelper
import com.wellavio.android.module.person.R
import com.wellavio.android.module.person.view.subscribefavorite.v2.SubscribeFavoritesActivity
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class FavoriteListFragment : BaseFeedFragment() {

    private var needRefresh = false
    private var userId = 0L
    private var basicPresenter: BasicPresenter? = null

    override fun createItemDecoration(context: Context): RecyclerView.ItemDecoration {
        return createDecoration(context)
    }

    fun getUserId() : Long {
        return userId
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setRootView(inflater.inflate(R.layout.person_fragment_refresh_list, container, false))
        return getRootView()
    }

    override fun getPageName(): String = "collect_list"
    override fun getEventName(): String = getPageName()

    override fun createPresenter(feedType: Int): FeedItemOperations.FeedActionHandler {
        // Keeps the typed reference so onActivityCreated can set userId and listType on it.
        basicPresenter = createPresenter()
        return basicPresenter as BasicPresenter
    }

    abstract fun createPresenter(): BasicPresenter

    open fun createDecoration(context: Context): LeftSpacingDecoration {
        return LeftSpacingDecoration(1L, 12f, 12f, 12f, 0)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        presenter.loadData()

        setLoadFromNet(true)
        // Arguments must be present or this throws; a missing userId key gives 0.
        userId = arguments!!.getLong("userId", 0L)
        basicPresenter?.userId = userId
        basicPresenter?.listType = userId.toInt()
    }

    override fun onResume() {
        super.onResume()
        if (needRefresh) {
            presenter.onVisible()
        }
    }

    override fun onRefreshSuccess(data: List<FeedData>, extra: Any?, result: ModelResult<*>?) {
        needRefresh = false
        updateCounts(extra)
        super.onRefreshSuccess(data, extra, result)
    }

    override fun onLoadMoreSuccess(data: List<FeedData>, extra: Any?, result: ModelResult<*>?) {
        updateCounts(extra)
        super.onLoadMoreSuccess(data, extra, result)
    }

    /**
     * A refresh with no items still clears the flag but does not touch the tab counts.
     */
    override fun onRefreshTagSuccess(tag: String, extra: Any?, result: ModelResult<*>?) {
        needRefresh = false
        super.onRefreshTagSuccess(tag, extra, result)
    }

    /**
     * Counts start at -1, meaning unknown, and only values of zero or more reach the activity. A
     * Long is taken as is, while an Int makes the cast throw and the catch widens it. With extra
     * holding 5 as an Int under key 2 and 7L under key 3, skuCount becomes 5 and poiCount becomes
     * 7. Any other type leaves that count at -1, so the activity keeps its previous value.
     */
    private fun updateCounts(extra: Any?) {
        var skuCount: Long = -1
        var poiCount: Long = -1
        if (extra is SparseArray<*>) {
            val skuAny = extra.get(BasicPresenter.Companion.KEY_FAVORITE_SKU_COUNT)
            if (skuAny != null) {
                EnsureHelper.ensureFalse(skuAny !is Long, "KEY_FAVORITE_SKU_COUNT is not long" + skuAny)
                try {
                    skuCount = skuAny as Long
                } catch (e: java.lang.Exception) {
                    skuCount = if (skuAny is Int) skuAny.toLong() else -1
                }

            }
            val poiAny = extra.get(BasicPresenter.Companion.KEY_FAVORITE_POI_COUNT)
            if (poiAny != null) {
                EnsureHelper.ensureFalse(poiAny !is Long, "KEY_FAVORITE_POI_COUNT is not long" + poiAny)
                try {
                    poiCount = poiAny as Long
                } catch (e: java.lang.Exception) {
                    if (poiAny is Int) {
                        poiCount = poiAny.toLong()
                    }
                }

            }
        }
        if (activity is SubscribeFavoritesActivity) {
            val subscribeActivity = activity as SubscribeFavoritesActivity
            if (skuCount >= 0)
            subscribeActivity.skuCount = skuCount.toInt()
            if (poiCount >= 0)
            subscribeActivity.poiCount = poiCount.toInt()
            // Posts the tab update to the main thread after both counts are stored.
            MainThreadHelper.runOnMainThread(Runnable { subscribeActivity.updateTabs() })
        }
    }

    /**
     * Only the owner's list reacts, and only to events whose biz_type the subclass accepts; the
     * refresh itself waits until onResume.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onItemDetailChanged(event: ExtenGoodChangeEvent) {
        if (userId == PersonService_Proxy.INSTANCHE.myUserId) {
            if (isBizTypeSupported(event.biz_type)) {
                needRefresh = true
            }
        }
    }

    abstract fun isBizTypeSupported(bizType: Int): Boolean
}
