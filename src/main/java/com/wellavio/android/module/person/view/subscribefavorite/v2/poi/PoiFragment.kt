/*
 * Sets up the shared favorites list fragment for POI items by supplying a PoiItem presenter, a
 * PoiAdapter, an empty-list hint and a channel type. It also measures how long the list is
 * visible: setUserVisibleHint and onResume start the clock, and hiding the page or onPause sends
 * the elapsed time as a stay_collect_list event. Views looked up through getCachedView stay in a
 * map until onDestroyView empties it.
 */
package com.wellavio.android.module.person.view.subscribefavorite.v2.poi

import android.view.View
import com.wellavio.android.auto.PersonService_Proxy
import com.wellavio.android.common.callback.EventTracker
import com.wellavio.android.common.callback.LogDataCache
import com.wellavio.android.life.basefeed.FeedAdapter
import com.wellavio.android.module.person.R
import com.wellavio.android.module.person.view.subscribefavorite.v2.SubscribeFavoritesActivity
import com.wellavio.android.module.person.view.subscribefavorite.v2.basic.FavoriteListFragment
import com.wellavio.android.module.person.view.subscribefavorite.v2.basic.BasicPresenter
import com.wellavio.android.module.person.view.subscribefavorite.v2.basic.ItemType
import org.json.JSONObject

class PoiFragment: FavoriteListFragment() {
    override fun createPresenter(): BasicPresenter {
        // getUserId() is parsed with toInt(), so a non-numeric value throws here.
        return PoiItem(this@PoiFragment.getUserId().toInt())
    }

    override fun isBizTypeSupported(bizType: Int): Boolean {
        return bizType == ItemType.INSTANCE.poiType
    }

    override fun createAdapter(): FeedAdapter {
        return PoiAdapter(this, presenter)
    }

    /**
     * The hint is chosen by comparing the host activity's userId with the signed-in id, so the
     * owner sees one text and other users another. Outside SubscribeFavoritesActivity the hint is
     * empty.
     */
    override fun getEmptyHint(): String {
        if ( activity is SubscribeFavoritesActivity ) {
            val activity = activity as SubscribeFavoritesActivity
            if (activity.userId == PersonService_Proxy.INSTANCHE.myUserId) {
                return resources.getString(R.string.person_poi_empty)
            } else {
                return resources.getString(R.string.person_poi_empty_custom)
            }
        }
        return ""
    }

    override fun getChannelType(): String = "collect_poi"

    /**
     * ====================== 停留时长上报 ======================
     */
    private var userVisible: Boolean = false
    /**
     * True while the page is visible to the user. onPause reports but leaves it set, so onResume
     * can restart the clock.
     */
    private var tracking: Boolean = false
    /**
     * Start of the current visible span in epoch milliseconds. A value of -1 means no span has
     * begun, and reportStayTime treats that as nothing to send.
     */
    private var trackStartTime: Long = -1

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        userVisible = isVisibleToUser
        // Hiding sends the span measured so far, before tracking is switched off at the end.
        if (!isVisibleToUser) {
            if (tracking) {
                reportStayTime()
            }
        }
        if (isVisibleToUser) {
            trackStartTime = System.currentTimeMillis()
        }
        tracking = isVisibleToUser
    }

    override fun onPause() {
        super.onPause()
        if (tracking) {
            reportStayTime()
        }
    }

    override fun onResume() {
        super.onResume()
        if (tracking) {
            trackStartTime = System.currentTimeMillis()
        }
    }

    private fun reportStayTime() {
        if (trackStartTime < 0) {
            return
        }
        val stayTime = (System.currentTimeMillis() - trackStartTime).toInt()
        // Spans under 100 ms are dropped: a start at 10000 and an end at 10050 gives 50, so
        // nothing is sent.
        if (stayTime < 100) {
            return
        }
        try {
            val jsonObject = JSONObject()
            // Without cached log data for this fragment, no event is sent. JSON errors are caught
            // and only printed.
            val logData = LogDataCache.getLogData(this@PoiFragment) ?: return
            jsonObject.put("scene_name", LogDataCache.getSource())
            if (logData.from_page != null) {
                jsonObject.put("from_page", logData.from_page)
            }
            if (logData.from_page_type != null) {
                jsonObject.put("from_page_type", logData.from_page_type)
            }
            jsonObject.put("page", getPageName())
            jsonObject.put("page_type", getPageType())
            jsonObject.put("log_pb", LogDataCache.getChannel())
            jsonObject.put("stay_time", stayTime)
            EventTracker.getInstance().onEvent("stay_collect_list", jsonObject)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * ====================== 停留时长上报 ======================
     */


    /**
     * ================= 缓存findViewById的结果 ====================
     */
    private var viewCache: HashMap<Int, View>? = null
    /**
     * A hit returns the stored view without touching the hierarchy. A miss searches the current
     * root and stores the result. It returns null, caching nothing, when there is no root or no
     * view with that id.
     */
    override fun getCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap<Int, View>()
        }
        var cached: View? = viewCache!![id]
        if (cached == null) {
            val root: View = view ?: return null
            cached = root.findViewById<View>(id) ?: return null
            viewCache!![id] = cached
        }
        return cached
    }

    /**
     * =================== 缓存findViewById的结果 =====================
     */

    override fun clearViewCache() {

        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Emptying the cache here stops views of the destroyed hierarchy from being returned once
        // a new view is created.
        clearViewCache()
    }
}
