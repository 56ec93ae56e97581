/*
 * Shows the good favorites tab, which accepts only the good biz type and uses GoodItem as
 * presenter and GoodAdapter for rows. Its empty hint depends on whether the shown user is the
 * current one. It also times how long the tab stays in view and reports that time as a
 * stay_collect_list event. visibleSince holds when the current interval started, and stayTracking
 * holds whether an interval is open. setUserVisibleHint opens and closes intervals, onPause closes
 * one, and onResume restarts its clock.
 */
package com.wellavio.android.module.person.view.subscribefavorite.v2.good

import com.wellavio.android.auto.PersonService_Proxy
import com.wellavio.android.common.callback.EventTracker
import com.wellavio.android.common.callback.LogDataCache
import com.wellavio.android.life.basefeed.FeedAdapter
import com.wellavio.android.module.person.R
import com.wellavio.android.module.person.view.subscribefavorite.v2.SubscribeFavoritesActivity
import com.wellavio.android.module.person.view.subscribefavorite.v2.basic.BasicPresenter
import com.wellavio.android.module.person.view.subscribefavorite.v2.basic.FavoriteListFragment
import com.wellavio.android.module.person.view.subscribefavorite.v2.basic.ItemType
import org.json.JSONObject

class GoodFavoriteFragment : FavoriteListFragment() {
    override fun isBizTypeSupported(bizType: Int): Boolean {
        return bizType == ItemType.INSTANCE.goodType
    }

    override fun createPresenter(): BasicPresenter {
        return GoodItem(getUserId().toInt())
    }

    override fun createAdapter(): FeedAdapter {
        return GoodAdapter(this, presenter)
    }

    override fun getEmptyHint(): String {
        if (activity is SubscribeFavoritesActivity){
            val favoritesActivity = (activity as SubscribeFavoritesActivity) ?: return ""
            // The owner's list gets the plain empty text and anyone else's gets the custom
            // variant; outside SubscribeFavoritesActivity the hint is empty.
            if (favoritesActivity.userId == PersonService_Proxy.INSTANCHE.getMyUserId())
            return resources.getString(R.string.person_sku_empty)
            return resources.getString(R.string.person_sku_empty_custom)
        }
        return ""
    }

    private var userVisible = false

    private var stayTracking = false

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        userVisible = isVisibleToUser
        // Reports before stayTracking is overwritten, so switching away closes the interval that
        // was open.
        if (!isVisibleToUser && stayTracking) {
            reportStayTime()
        }
        if (isVisibleToUser) visibleSince = System.currentTimeMillis()
        stayTracking = isVisibleToUser
    }

    override fun onPause() {
        super.onPause()
        if (stayTracking) {
            reportStayTime()
        }
    }

    override fun onResume() {
        super.onResume()
        // Restarting the clock leaves the time spent paused out of the next report.
        if (stayTracking) visibleSince = System.currentTimeMillis()
    }

    private var visibleSince = -1L

    private fun reportStayTime(){
        if (visibleSince < 0){
            return
        }
        val time = (System.currentTimeMillis() - visibleSince).toInt()
        // Intervals shorter than 100 ms are dropped; shown at 10000 ms and hidden at 13500 ms
        // gives stay_time 3500.
        if (time < 1000 * 0.1f) return
        try {
            val jsonObject = JSONObject()
            // Nothing is reported when there is no cached log data for this fragment.
            val logData = LogDataCache.getLogData(this) ?: return
            jsonObject.put("scene_name", LogDataCache.getSource())
            logData.from_page?.let { jsonObject.put("from_page", it) }
            logData.from_page_type?.let { jsonObject.put("from_page_type", it) }
            jsonObject.put("page", getPageName())
            jsonObject.put("page_type", getPageType())
            jsonObject.put("log_pb", LogDataCache.getChannel())
            jsonObject.put("stay_time", time)
            EventTracker.getInstance().reportEvent("stay_collect_list", jsonObject)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getChannelType(): String = "collect_sku"
}
