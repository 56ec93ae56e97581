/*
 * Shows a user's saved items in two ViewPager tabs, a GoodFavoriteFragment and a PoiFragment, and
 * each tab title carries its count. start packs the user id, counts, initial tab and a derived log
 * wrapper into the intent. onCreate reads them back and closes at once when the user id is not
 * positive. Otherwise it builds the title bar and pager, then reports an enter event. skuCount and
 * poiCount hold the tab counts, and updateTabs relabels the tabs that setupViewPager bound to
 * sub_tab_view.
 */
package com.wellavio.android.module.person.view.subscribefavorite.v2

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.wellavio.android.common.callback.EventTracker
import com.wellavio.android.common.callback.LogDataCache
import com.wellavio.android.common.ui.BaseCallbackFragment
import com.wellavio.android.common.ui.slide.SlideActivity
import com.wellavio.android.common.widget.SlidingTabLayout
import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.moblog.LogDataWrapper
import com.wellavio.android.module.person.R
import com.wellavio.android.module.person.view.subscribefavorite.v2.basic.FavoriteListFragment
import com.wellavio.android.module.person.view.subscribefavorite.v2.good.GoodFavoriteFragment
import com.wellavio.android.module.person.view.subscribefavorite.v2.poi.PoiFragment
import kotlinx.android.synthetic.main.activity_subscribe_favorites.*
import org.json.JSONObject

class SubscribeFavoritesActivity : SlideActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_subscribe_favorites
    }
    var userId = 0L
    var skuCount = 0
    var poiCount = 0
    /**
     * Initial page, used as an index into both mFragments and the pager; it is 0 when the extra is
     * absent.
     */
    var tabIndex = 0
    var isNeedGetUserInfo = false
    var mFragments: ArrayList<FavoriteListFragment> = arrayListOf()
    var mTabs = listOf("好东西", "好地方")
    var mTabEntrys: List<Class<out FavoriteListFragment>> = listOf(GoodFavoriteFragment::class.java, PoiFragment::class.java)
    val TAG = "SubscribeFavorites"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The extra is cached only when it is a LogDataWrapper; otherwise nothing is cached here
        // and reportEnterEvent sends no event.
        if (intent.getParcelableExtra<Parcelable>("intent_mob_constant") is LogDataWrapper) {
            val log = intent.getParcelableExtra<Parcelable>("intent_mob_constant")
            LogDataCache.putLogData(this, log as LogDataWrapper)
        }
        getPreviousPair()
        // A missing userId extra reads as 0, so a launch without one closes before any view setup
        // or event.
        if (userId <= 0) {
            finish()
            return
        }
        // Order matters: setupViewPager fills mFragments, which reportEnterEvent then indexes with
        // tabIndex.
        findPreviousActivity()
        reportEnterEvent()
    }

    private fun getPreviousPair() {
        userId = intent.getLongExtra("userId", 0)
        tabIndex = intent.getIntExtra("tabIndex", 0)
        skuCount = intent.getIntExtra("skuCount",0)
        poiCount = intent.getIntExtra("poiCount",0)
        isNeedGetUserInfo = intent.getBooleanExtra("isNeedGetUserInfo", false)
    }

    public fun updateTabs() {
        // Example: skuCount 3 gives mTabs[0] followed by ·3, while 0 leaves the bare label;
        // setupViewPager applies the same rule.
        val skuTab: String = if (skuCount == 0) mTabs[0] else mTabs[0] + "·" + skuCount
        val poiTab: String = if (poiCount == 0) mTabs[1] else mTabs[1] + "·" + poiCount
        sub_tab_view.setTabTitle(0, skuTab)
        sub_tab_view.setTabTitle(1, poiTab)
        // Re-applies the current selection after the titles change.
        sub_tab_view.updateTabSelection(sub_tab_view.currentTab)
    }

    private fun findPreviousActivity() {
        releasePreviousActivity()
        setupViewPager()

    }

    private fun releasePreviousActivity() {
        // Sets up the shared title bar: the back button is shown and wired to finish, and the
        // title is set. The three right-side controls are hidden with INVISIBLE, so they keep
        // their space.
        val backBtn = findViewById<View>(R.id.iv_back) as ImageView
        backBtn.setOnClickListener(backClickListener)
        backBtn.visibility = View.VISIBLE

        val tvTitle = findViewById<View>(R.id.tv_title) as TextView
        tvTitle.visibility = View.VISIBLE
        tvTitle.setText(getTitleResId())

        val rightBtn = findViewById<View>(R.id.iv_right_btn) as ImageView
        rightBtn.visibility = View.INVISIBLE

        val rightBtnSec = findViewById<View>(R.id.iv_right_btn_sec) as ImageView
        rightBtnSec.visibility = View.INVISIBLE

        val rightText = findViewById<View>(R.id.tv_right_text) as TextView
        rightText.visibility = View.INVISIBLE
    }

    /**
     * Attached only to iv_back above; the id check makes any other view a no-op.
     */
    private val backClickListener = View.OnClickListener { v ->
        if (v.id == R.id.iv_back) {
            finish()
        }
    }

    private fun getTitleResId(): Int {
        return R.string.person_subscribe_favorite_title
    }


    companion object {
        fun start(context: Activity?, userId : Long, skuCount: Int, poiCount: Int, isNeedGetUserInfo: Boolean, tabIndex: Int, logDataWrapper: LogDataWrapper?) {
            if (context != null) {
                val intent = Intent(context, SubscribeFavoritesActivity::class.java)
                // The caller's page and page_type go into the positions that setupViewPager reads
                // back as from_page and from_page_type, so this screen records where it was opened
                // from. A null wrapper puts no extra.
                logDataWrapper?.let { LogDataWrapper("collect_list", it.page, "collect_list", it.page_type) }
                        ?.let { intent.putExtra("intent_mob_constant", it) }
                intent.putExtra("userId", userId)
                intent.putExtra("tabIndex", tabIndex)
                intent.putExtra("skuCount",skuCount)
                intent.putExtra("poiCount",poiCount)
                intent.putExtra("isNeedGetUserInfo", isNeedGetUserInfo)
                context.startActivity(intent)
            }

        }
    }

    private fun setupViewPager() {
        // Cleared first so that a repeated call does not append a second pair of fragments.
        mFragments.clear()
        val logDataWrapper = intent.getParcelableExtra<LogDataWrapper>("intent_mob_constant")
        val bundle = Bundle()
        bundle.putLong("userId", userId)
        // Both fragments share one Bundle holding only userId; the !! throws if the factory
        // returns null.
        mFragments.add((BaseFeedFragment.FACTORY.create(GoodFavoriteFragment::class.java, 0)!! as GoodFavoriteFragment).apply { arguments = bundle })
        mFragments.add((BaseFeedFragment.FACTORY.create(PoiFragment::class.java, 0)!! as PoiFragment).apply { arguments = bundle })

        val skuTab: String = if (skuCount == 0) mTabs[0] else mTabs[0] + "·" + skuCount
        val poiTab: String = if (poiCount == 0) mTabs[1] else mTabs[1] + "·" + poiCount

        // Titles and mFragments use the same order, so tab n shows mFragments[n] and the count in
        // its label.
        sub_tab_view.setViewPager(vp_subscribe_favorites, listOf(skuTab, poiTab), supportFragmentManager, mFragments)

        // The listener is added after the starting page is set, so the starting fragment gets its
        // log data on the next line and not through onPageSelected.
        vp_subscribe_favorites.currentItem = tabIndex
        LogDataCache.putLogData(mFragments[tabIndex], LogDataWrapper(mFragments[tabIndex].getPageName(), logDataWrapper?.from_page, mFragments[tabIndex].getPageType(), logDataWrapper?.from_page_type))

        vp_subscribe_favorites.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(p0: Int) {

            }

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
            }

            // Each page switch rewrites the selected fragment's log data and keeps the origin
            // fields from the launching intent.
            override fun onPageSelected(position: Int) {
                LogDataCache.putLogData(mFragments[position], LogDataWrapper(mFragments[position].getPageName(), logDataWrapper?.from_page, mFragments[position].getPageType(), logDataWrapper?.from_page_type))
            }
        })
    }

    /**
     * Decrements the count and relabels the tab; going from 1 to 0 shows the bare label.
     */
    fun deleteSku() {
        skuCount--
        updateTabs()
    }

    fun deletePoi() {
        poiCount--
        updateTabs()
    }

    private fun reportEnterEvent() {
        try {
            val jsonObject = JSONObject()
            // If no log data is cached for this activity, no event is sent.
            val logData = LogDataCache.getLogData(this) ?: return
            jsonObject.put("scene_name", LogDataCache.getSource())
            logData.from_page?.let { jsonObject.put("from_page", it) }
            logData.from_page_type?.let { jsonObject.put("from_page_type", it) }
            // page and page_type come from the fragment at tabIndex, which is the starting tab.
            jsonObject.put("page", mFragments[tabIndex].getPageName())
            jsonObject.put("page_type", mFragments[tabIndex].getPageType())
            jsonObject.put("log_pb", LogDataCache.getChannel())
            EventTracker.getInstance().onEvent("enter_collect_list", jsonObject)
        } catch (throwable: Exception) {
            throwable.printStackTrace()
        }
    }
}
