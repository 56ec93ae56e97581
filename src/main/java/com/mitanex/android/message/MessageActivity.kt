/*
 * Hosts two message tabs in a ViewPager through SlidingTabLayout: MessageFragment2 at index 0 and
 * InteractMsgFragment at index 1. onCreate builds and caches the log data and sets up the header,
 * the notification tip and the tabs. It then sends the enter event and registers on EventBus, and
 * onDestroy unregisters. The starting tab and the tab dots come from the stored badge settings.
 * Later BadgeChangeEvents update the dots and flag the matching fragment for reload. Comment-only
 * selection from CommentOnlyListener is forwarded to the interactive fragment.
 */
package com.mitanex.android.message

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.NotificationManagerCompat
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.wellavio.android.auto.SettingService_Proxy
import com.wellavio.android.common.callback.LogDataCache
import com.wellavio.android.common.settings.SettingsKeys
import com.wellavio.android.common.ui.BaseListFragment
import com.wellavio.android.common.ui.slide.SlideActivity
import com.wellavio.android.common.utils.ShopAppHelper
import com.wellavio.android.common.utils.TimeFormatter
import com.wellavio.android.common.widget.SlidingTabLayout
import com.wellavio.android.moblog.LogDataWrapper
import com.wellavio.android.model.event.BadgeChangeEvent
import com.mitanex.android.message.widget.CommentOnlyListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class MessageActivity : SlideActivity(), CommentOnlyListener {

    /**
     * Built in onCreate from the launching wrapper; while it is null, trackPageEvent leaves out
     * the page fields.
     */
    private var logData: LogDataWrapper? = null

    var mOfficalMsgFragment: MessageFragment2? = null
    var mInteractMsgFragment: InteractMsgFragment? = null

    /**
     * Set only in onCreate, so every onPause reports the time since creation, not since the last
     * resume.
     */
    private var enterTime = 0L
    /**
     * Starting tab passed to setViewPager; it becomes 1 when the interactive badge is set and must
     * be chosen before initViewPager runs.
     */
    var tabIndex = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The extra may be absent, in which case page and page_type reach the new wrapper as null.
        val logDataWrapper = intent?.getParcelableExtra<LogDataWrapper>("intent_mob_constant")
        logData = LogDataWrapper(
            "messagecenter", logDataWrapper?.page, "messagecenter", logDataWrapper?.page_type
        )
        enterTime = System.currentTimeMillis()
        logData?.let {
            LogDataCache.putLogData(this, it)
        }
        previousPage()
        trackPageEvent(true)
        // Registered after the views and fragments exist, so onBadgeChangeEvent can find the tab
        // layout; onDestroy unregisters.
        EventBus.getDefault().register(this)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
        trackPageEvent(false)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private fun previousPage() {
        // Order matters: the header first, then the tip, then releasePreviousActivity, which sets
        // tabIndex before building the tabs.
        findPreviousActivity()
        initNotifyTip()
        releasePreviousActivity()
    }

    private fun findPreviousActivity() {
        findViewById<ImageView>(R.id.back)!!.apply {
            setOnClickListener(clickListener)
        }
        findViewById<TextView>(R.id.title)!!.apply {
            setText(R.string.message_title)
        }
    }

    private fun releasePreviousActivity() {
        val officialMessageRedBadge: Boolean =
            SettingService_Proxy.INSTANCE.getValue(SettingsKeys.showOfficialMsgRedBadge, false)
        val interactMessageRedBadge: Boolean =
            SettingService_Proxy.INSTANCE.getValue(SettingsKeys.showInteractMsgRedBadge, false)
        if (interactMessageRedBadge) {
            tabIndex = 1
        }
        initViewPager()

        // Dot 0 belongs to the official tab and dot 1 to the interactive tab, matching the
        // fragment order in initViewPager.
        if (officialMessageRedBadge) {
            findViewById<SlidingTabLayout>(R.id.sub_tab_view)!!.showMsg(0)
        } else {
            findViewById<SlidingTabLayout>(R.id.sub_tab_view)!!.hideMsg(0)
        }
        if (interactMessageRedBadge) {
            findViewById<SlidingTabLayout>(R.id.sub_tab_view)!!.showMsg(1)
        } else {
            findViewById<SlidingTabLayout>(R.id.sub_tab_view)!!.hideMsg(1)
        }
    }

    private fun initNotifyTip() {
        // The tip is hidden when notifications are enabled or it was already shown today.
        // Otherwise the current time is stored, so a reopen later the same day finds isToday true
        // and the tip stays hidden.
        val isNoticeEnable = NotificationManagerCompat.from(this@MessageActivity).areNotificationsEnabled()
        val shownToday = TimeFormatter.isToday(
            SettingService_Proxy.INSTANCE.getValue(SettingsKeys.lastShowNotifyAllowTipTime, 0L).toLong()
        )
        if (isNoticeEnable || shownToday) {
            run {
                findViewById<View>(R.id.ly_notify_permission_tip)!!.visibility = View.GONE
            }
        } else {
            SettingService_Proxy.INSTANCE.setLocalSettingValue(
                this, SettingsKeys.lastShowNotifyAllowTipTime, System.currentTimeMillis()
            )
            findViewById<View>(R.id.ly_notify_permission_tip)!!.visibility = View.VISIBLE
            findViewById<ImageView>(R.id.notify_close_btn)!!.setOnClickListener(clickListener)
            findViewById<View>(R.id.ly_notify_permission_tip)!!.setOnClickListener(clickListener)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_message
    }

    /**
     * Handles the back button, closing the tip, and tapping the tip, which hides it and then opens
     * the system notification settings.
     */
    private val clickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                R.id.back -> onBackPressed()

                R.id.notify_close_btn -> {
                    run {
                        findViewById<View>(R.id.ly_notify_permission_tip)!!.visibility = View.GONE
                    }
                }

                R.id.ly_notify_permission_tip -> {
                    this@MessageActivity.findViewById<View>(R.id.ly_notify_permission_tip)!!.visibility = View.GONE
                    ShopAppHelper.openNotificationSettings(this@MessageActivity)
                }
            }
        }
    }

    private fun trackPageEvent(isEnter: Boolean) {
        // Any exception is swallowed, so tracking cannot break onCreate or onPause.
        try {
            val data = JSONObject()
            data.put("log_pb", LogDataCache.getChannel())
            data.put("scene_name", LogDataCache.getSource())

            logData?.apply {
                data.put("page", page)
                data.put("page_type", page_type)
                data.put("from_page", from_page)
                data.put("from_page_type", from_page_type)
            }

            if (isEnter) {
                MessageDepend.depend.sendEvent("enter_messagecenter", data)
            } else {
                // Milliseconds since onCreate; for example, entry at 1000 and pause at 6000 report
                // 5000.
                val stayTime = System.currentTimeMillis() - enterTime
                data.put("stay_time", stayTime)
                MessageDepend.depend.sendEvent("stay_messagecenter", data)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Runs on the main thread. A null field leaves its dot unchanged. A true value marks the
     * fragment pending, so its next setUserVisibleHint calls onRefreshComplete, and shows the dot.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBadgeChangeEvent(event: BadgeChangeEvent?) {
        event?.data?.officialMessage?.let {
            if (it) {
                run {
                    mOfficalMsgFragment?.setPendingLoad(true)
                }
                findViewById<SlidingTabLayout>(R.id.sub_tab_view)!!.showMsg(0)
            } else {
                findViewById<SlidingTabLayout>(R.id.sub_tab_view)!!.hideMsg(0)
            }
        }
        event?.data?.interactMessage?.let {
            if (it) {
                run {
                    mInteractMsgFragment?.setPendingLoad(true)
                }
                findViewById<SlidingTabLayout>(R.id.sub_tab_view)!!.showMsg(1)
            } else {
                findViewById<SlidingTabLayout>(R.id.sub_tab_view)!!.hideMsg(1)
            }
        }
    }

    /**
     * Creates new fragment instances on every call; the list order must match the titles and the
     * badge indices 0 and 1.
     */
    private fun initViewPager() {
        val baseListFragments = ArrayList<BaseListFragment>()
        baseListFragments.clear()
        mOfficalMsgFragment = MessageFragment2()
        baseListFragments.add(mOfficalMsgFragment!!)
        mInteractMsgFragment = InteractMsgFragment()
        baseListFragments.add(mInteractMsgFragment!!)
        val mTitles = listOf(
            getString(R.string.message_subtitle_offical), getString(R.string.message_subtitle_interactive)
        )
        // ViewPager raises a limit below 1 to 1, so the neighbouring page is still created.
        findViewById<ViewPager>(R.id.vp_message)!!.setOffscreenPageLimit(0)
        findViewById<SlidingTabLayout>(R.id.sub_tab_view)!!.setViewPager(
            findViewById<ViewPager>(R.id.vp_message)!!, mTitles, supportFragmentManager, baseListFragments, tabIndex
        )
    }

    override fun onCommentOnlySelect() {
        // Does nothing if the interactive fragment has not been created yet.
        mInteractMsgFragment?.showCommentOnly();
    }

    override fun onCancelCommentOnly() {
        mInteractMsgFragment?.hideCommentOnly();
    }

    companion object {
        /**
         * Does nothing for a null activity; the wrapper travels in the extra that onCreate reads
         * back.
         */
        fun start(activity: Activity?, logDataWrapper: LogDataWrapper?) {
            activity?.apply {
                val intent = Intent(this, MessageActivity::class.javaObjectType)
                intent.putExtra("intent_mob_constant", logDataWrapper)
                startActivity(intent)
            }
        }
    }
}
