/*
 * Runs the two-tab main screen, a home feed tab and a user tab, whose fragments share one
 * container and are shown or hidden rather than replaced. Each tab button carries a TabItem tag. A
 * click restyles the icons and calls switchTab, which commits the fragment transaction, records
 * the current and previous fragments and logs the page switch. Intents, login results and startup
 * all pick a tab by simulating button clicks, so they go through the same listener. A static
 * holder keeps the main-thread handler and a weak activity reference, so the delayed update-check
 * and version-hint runnables can reach the activity without keeping it alive. Full-screen and
 * root-view queries are forwarded to whichever tab fragment is current.
 */
package com.wellavio.android.module.main

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Rect
import android.os.Bundle
import android.os.Looper
import android.os.Message
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.TextView
import com.bytedance.common.utility.g
import com.bytedance.common.utility.collection.WeakHandler
import com.mitanex.android.R
import com.wellavio.android.auto.EnumPushManage_Proxy
import com.wellavio.android.auto.LoginService_Proxy
import com.wellavio.android.auto.PersonService_Proxy
import com.wellavio.android.auto.PublishService_Proxy
import com.wellavio.android.auto.SettingService_Proxy
import com.wellavio.android.auto.UpdateService_Proxy
import com.wellavio.android.auto.VideoService_Proxy
import com.wellavio.android.auto.listener.OnVersionRefreshListener
import com.wellavio.android.common.MainAppHelper
import com.wellavio.android.common.log.PageLogger
import com.wellavio.android.common.ui.BaseActivity
import com.wellavio.android.common.ui.ToastManager
import com.wellavio.android.common.ui.tab.TabItem
import com.wellavio.android.life.basefeed.IProvideFragment
import com.wellavio.android.module.bubble.HomeFragment
import com.wellavio.android.module.person.view.user.v2.user.profile.UserFragment
import com.wellavio.android.module.settings.update.UpdateConsts
import com.wellavio.android.moblog.LogDataWrapper
import com.wellavio.android.model.event.BadgeChangeEvent
import com.wellavio.android.model.event.BadgeData
import com.wellavio.android.model.event.FragmentSwitchedEvent
import com.ss.android.sdk.eventbus.BusProvider
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.lang.ref.WeakReference

class MainActivity : BaseActivity(), WeakHandler.a, OnVersionRefreshListener, IProvideFragment {
    override fun handleMsg(msg: Message?) {
        // Only runnables (UpdateCheckTask, VersionHintTask) are posted to this handler.
    }
    /**
     * Tab type of the home tab. switchTab uses its string form as the fragment tag, so the home
     * fragment is found again under "0". onNewIntent also compares the "fragment" extra against
     * it.
     */
    val HOME = 0

    val MY = 1

    /**
     * The tab fragment last committed by switchTab. It stays null until the first tab click.
     */
    private var currentFragment: Fragment? = null
    /**
     * The fragment shown before the last switch. reportPageView reads it to fill the previous-page
     * log fields.
     */
    private var previousFragment: Fragment? = null
    private var switchTimeMillis: Long? = null
    private var resumeTimeMillis: Long? = null

    /**
     * Returns the user fragment itself, but only the inner fragment that HomeFragment exposes.
     * When no tab has been switched yet, the safe cast on null also yields null.
     */
    override fun getFragment(): Fragment? {
            if (currentFragment is UserFragment)
                return currentFragment
            if (currentFragment == null || currentFragment is HomeFragment) {
                return (currentFragment as? HomeFragment)?.getFragment()
            }
            return null
        }

    // The shown tab's fragment hosts the feed lists and their full-screen video.
    override fun onEnterFullScreen() {
        (currentFragment as? IProvideFragment)?.onEnterFullScreen()
    }

    override fun onExitFullScreen() {
        (currentFragment as? IProvideFragment)?.onExitFullScreen()
    }

    /**
     * Falls back to an empty Rect when the current fragment does not implement IProvideFragment or
     * none is shown yet.
     */
    override fun provideRootView(): Rect = (currentFragment as? IProvideFragment)?.provideRootView() ?: Rect()

    /**
     * Acts only when the returned permissions match pendingPermissions exactly, in the same order,
     * so results for other requests are ignored.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (permissions.size != pendingPermissions.size) {
            return
        }
        for (i in permissions.indices) {
            if (pendingPermissions[i] != permissions[i]) {
                return
            }
        }
        var i = 0
        val n = grantResults.size
        while (i < n) {
            // A denial for which no rationale may be shown gets a toast: one text for the
            // phone-state permission and another for any other permission.
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(this, pendingPermissions[i])) {
                ToastManager.show(this, if (pendingPermissions[i] == Manifest.permission.READ_PHONE_STATE) "请允许电话权限" else "请允许通讯录权限")
            }
            ++i
        }
    }

    /**
     * Collects every missing permission out of the three and asks for them in one request with
     * code 0.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stored before anything is posted, so the delayed tasks can find this activity through
        // the holder.
        WeakRefHolder.storeActivityRef(WeakReference<MainActivity>(this@MainActivity))
        if (ContextCompat.checkSelfPermission(this@MainActivity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            pendingPermissions.add(Manifest.permission.READ_PHONE_STATE)
        }
        if (ContextCompat.checkSelfPermission(this@MainActivity, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
            pendingPermissions.add(Manifest.permission.GET_ACCOUNTS)
        }
        if (ContextCompat.checkSelfPermission(this@MainActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            pendingPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        if (pendingPermissions.size > 0) {
            ActivityCompat.requestPermissions(this, pendingPermissions.toTypedArray(), 0)
        }
        // The handler must be stored before the postDelayed below reads it back.
        WeakRefHolder.storeHandler(WeakHandler(Looper.getMainLooper(), this))
        initView()
        // Tab tags must be set before handleTabIntent, because its performClick makes the listener
        // cast the view tag to TabItem.
        initTabs()
        handleTabIntent(intent)
        MainAppHelper.onMainActivityCreate(this@MainActivity)
        PublishService_Proxy.INSTANCE.checkDraft(this@MainActivity)
        UpdateService_Proxy.instance.tryShowForceVersionHint(this@MainActivity)
        val defaultWeakHandler: WeakHandler? = WeakRefHolder.loadHandler()
        if (defaultWeakHandler != null) {
            // The first update check runs 5000 ms after creation.
            defaultWeakHandler.postDelayed(UpdateCheckTask, 5000)
        }
        // Registered last and unregistered in onDestroy, so badge events reach only a created
        // activity.
        EventBus.getDefault().register(this@MainActivity)
    }

    /** The publish entry of the main screen (MainService.openPublishDialog): publish into no topic. */
    fun clickPublish() {
        PublishService_Proxy.INSTANCE.openPublishDialog(this, 0L, "",
                LogDataWrapper("discovery", null, "publish", null), false, false)
    }

    fun initView() {
        findViewById<View>(R.id.btn_home)!!.setOnClickListener(tabClickListener)
        findViewById<View>(R.id.btn_my)!!.setOnClickListener(tabClickListener)
    }

    /**
     * Built at construction, so it exists before onCreate calls initView. Both branches swap the
     * two icons before acting, so the icons change even when the switch waits for login.
     */
    private val tabClickListener = View.OnClickListener { v ->
        when (v.id) {
            R.id.btn_home -> {
                findViewById<TextView>(R.id.btn_home)!!.setCompoundDrawablesWithIntrinsicBounds(
                        null, resources.getDrawable(R.drawable.home_selected, null),
                        null, null)
                findViewById<TextView>(R.id.btn_my)!!.setCompoundDrawablesWithIntrinsicBounds(
                        null, resources.getDrawable(R.drawable.my_unselected, null),
                        null, null)
                switchTab(v.getTag() as TabItem)
            }
            R.id.btn_my -> {
                findViewById<TextView>(R.id.btn_home)!!.setCompoundDrawablesWithIntrinsicBounds(
                        null, resources.getDrawable(R.drawable.home_unselected, null),
                        null, null)
                findViewById<TextView>(R.id.btn_my)!!.setCompoundDrawablesWithIntrinsicBounds(
                        null, resources.getDrawable(R.drawable.my_selected, null),
                        null, null)
                // A logged-out user goes to login instead. onActivityResult then clicks this tab
                // again on success, or clicks the home tab otherwise.
                if (PersonService_Proxy.INSTANCHE.isLogin()) {
                    switchTab(v.getTag() as TabItem)
                } else {
                    LoginService_Proxy.INSTANCE.goToLoginActivity(this@MainActivity, REQUEST_CODE_LOGIN)
                }
                // Clearing the badge is also stored as a setting, so onResume keeps it hidden
                // afterwards.
                val myTabBadge = findViewById<View>(R.id.btn_my_badge)!!
                if (myTabBadge.visibility == View.VISIBLE) {
                    findViewById<View>(R.id.btn_my_badge)!!.visibility = View.INVISIBLE
                    EnumPushManage_Proxy.INSTANCE.clickTabMe()
                    SettingService_Proxy.INSTANCE.setLocalSettingValue(
                            this@MainActivity, KEY_SHOW_TAB_ME_RED_BADGE,
                            false)
                }
            }
        }
    }

    /**
     * Schedules the version hint after the given age, raises the version-update badge, then passes
     * the same age on to the shared listener list.
     */
    override fun onVersionRefreshed(ageSeconds: Int) {
        val defaultWeakHandler: WeakHandler? = WeakRefHolder.loadHandler()
        if (defaultWeakHandler != null) {
            // For example, an ageSeconds of 3 posts VersionHintTask 3000 ms later.
            defaultWeakHandler.postDelayed(VersionHintTask, ((ageSeconds * 1000).toLong()))
        }
        UpdateConsts.setVersionRefreshed(true)
        val sp = getSharedPreferences(SP_UPDATE_INFO, 0)
        val versionTipCode = sp.getInt(KEY_TIP_VERSION_CODE, 0)
        val shownVersion = SettingService_Proxy.INSTANCE.getValue(APP_VERSION_SETTING_BADGE_SHOWN, 0) as Int
        // The red dot shows while the badge-shown version is below the tip version code. For
        // example, 5 below 7 gives a dot, while 7 and 7 give none.
        val hasVersionRedDot = shownVersion < versionTipCode
        EventBus.getDefault().post(BadgeChangeEvent(
                BadgeData.Builder().versionUpdate(true).settings(hasVersionRedDot).build()))
        if (!g.a(versionRefreshListeners)) {
            for (l in versionRefreshListeners) {
                l.onVersionRefreshed(ageSeconds)
            }
        }
    }

    fun initTabs() {
        findViewById<TextView>(R.id.btn_home)!!.setTag(
                TabItem("首页", HOME,
                        HomeFragment::class.java, Bundle()))
        // The user tab's TabItem, with its type and fragment class, comes from PersonService, and
        // switchTab tags its fragment with that type.
        findViewById<TextView>(R.id.btn_my)!!.setTag(
                PersonService_Proxy.INSTANCHE.getUserFragment())
    }

    val KEY_SHOW_TAB_ME_RED_BADGE = "show_tab_me_red_badge"
    val REQUEST_CODE_LOGIN = 2
    val SP_UPDATE_INFO = "update_info"
    val KEY_TIP_VERSION_CODE = "tip_version_code"
    val APP_VERSION_SETTING_BADGE_SHOWN = "app_version_setting_badge_shown"

    /**
     * Reuses a fragment already in the manager under the tab's type tag. Otherwise it instantiates
     * one from the TabItem's class and arguments.
     */
    private fun switchTab(tabEntry: TabItem) {
        if (currentFragment != null) {
            // Posted only when a fragment is already shown, so the very first switch sends no
            // event.
            BusProvider.a.a(FragmentSwitchedEvent(0))
        }

        val fragmentManager = supportFragmentManager
        var fragment: Fragment? = fragmentManager.findFragmentByTag(tabEntry.type.toString())
        // Clicking the tab already shown does not switch. A HomeFragment is refreshed instead, and
        // no page view is logged.
        if (currentFragment != null && fragment == currentFragment) {
            val k = currentFragment
            if (k is HomeFragment) {
                k.refreshCurrentFragment()
            }
            return
        }
        var isAdded: Boolean
        if (fragment == null) {
            fragment = Fragment.instantiate(this@MainActivity, tabEntry.fragmentClass.name, tabEntry.arguments)
            isAdded = false
        } else {
            isAdded = true
        }
        val transaction = fragmentManager.beginTransaction()
        if (currentFragment != null) {
            transaction.hide(currentFragment!!)
            val k = currentFragment
            if (k != null) {
                k.setUserVisibleHint(false)
            }
        }

        // Every fragment the manager holds is hidden, not only currentFragment, so only the target
        // stays visible.
        val fragments = supportFragmentManager.fragments
        for (f in fragments) {
            transaction.hide(f)
            f.setUserVisibleHint(false)
        }

        if (isAdded) {
            transaction.show(fragment!!)
        } else {
            transaction.add(com.wellavio.android.feed.R.id.fl_container, fragment!!, tabEntry.type.toString())
        }
        fragment!!.setUserVisibleHint(true)
        val switchTime = System.currentTimeMillis()
        val k = currentFragment
        // commitAllowingStateLoss does not throw when a switch comes after the state is saved, for
        // example from onActivityResult.
        transaction.commitAllowingStateLoss()
        previousFragment = currentFragment
        currentFragment = fragment
        switchTimeMillis = switchTime
        // Runs after current and previous are updated, because the log fields are derived from
        // them.
        reportPageView()

        if (currentFragment is HomeFragment) {
            PageLogger.onTabSwitched("discovery")
        } else {
            PageLogger.onTabSwitched("myself")
        }
    }

    /**
     * Clicks a tab from the int "fragment" extra. handleTabIntent then clicks again from the
     * string extras, so its choice is the one left showing.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val tabIndex = intent?.getIntExtra("fragment", HOME) ?: HOME
        if (tabIndex == MY) {
            findViewById<TextView>(R.id.btn_my)!!.performClick()
        } else {
            findViewById<TextView>(R.id.btn_home)!!.performClick()
        }
        handleTabIntent(intent)
    }

    /**
     * Any "tab" value other than "myself", or a missing one, leaves the home tab shown.
     */
    private fun handleTabIntent(intent: Intent?) {
        val tab = intent?.getStringExtra("tab")
        if (tab == "myself") {
            findViewById<TextView>(R.id.btn_my)!!.performClick()
        } else {
            findViewById<TextView>(R.id.btn_home)!!.performClick()
        }
        val channelId = intent?.getStringExtra("channel")
        // The home tab is clicked first, so currentFragment is the HomeFragment when the channel
        // is selected.
        if (channelId != null) {
            findViewById<TextView>(R.id.btn_home)!!.performClick()
            (currentFragment as HomeFragment).selectChannelByEvent(channelId)
        }
        // A channel tag (a publish opens the feed that shows it) selects by tag the same way.
        val channelTag = intent?.getStringExtra("tag")
        if (channelTag != null) {
            findViewById<TextView>(R.id.btn_home)!!.performClick()
            (currentFragment as HomeFragment).selectChannelByTag(channelTag)
        }
    }

    /**
     * Only the login request started from the user tab is handled here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_LOGIN) {
            if (resultCode == android.app.Activity.RESULT_OK) {
                findViewById<TextView>(R.id.btn_my)!!.performClick()
            } else {
                findViewById<TextView>(R.id.btn_home)!!.performClick()
            }
        }
    }

    /**
     * Back first leaves full-screen video and is consumed by it. Otherwise it is passed on to
     * MainAppHelper.
     */
    override fun onBackPressed() {
        if (VideoService_Proxy.INSTANCE.isFullScreen()) {
            VideoService_Proxy.INSTANCE.tryExitFullScreen()
            return
        }
        MainAppHelper.onBackPressed()
    }

    /**
     * Removing every callback drops any pending update or hint task, so neither runs after
     * destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this@MainActivity)
        val defaultWeakHandler: WeakHandler? = WeakRefHolder.loadHandler()
        if (defaultWeakHandler != null) {
            defaultWeakHandler.removeCallbacksAndMessages(null)
        }
        UpdateService_Proxy.instance.releaseCheckUpdate()
        MainAppHelper.onDestroy()
    }

    /**
     * Changes the user-tab badge only while logged in. A null tabMe leaves the badge as it is.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBadgeChangeEvent(event: BadgeChangeEvent) {
        if (PersonService_Proxy.INSTANCHE.isLogin()) {
            val tabMeBadgeVisible = event.data.tabMe
            if (tabMeBadgeVisible != null) {
                val myTabBadge = findViewById<View>(R.id.btn_my_badge)!!
                myTabBadge.visibility = if (tabMeBadgeVisible) View.VISIBLE else View.INVISIBLE
            }
        }
    }

    override fun onPause() {
        super.onPause()
        System.currentTimeMillis()
    }

    override fun onResume() {
        super.onResume()
        // Restores the badge from the stored setting each time, which the user-tab click sets to
        // false.
        findViewById<View>(R.id.btn_my_badge)!!.visibility =
                if (SettingService_Proxy.INSTANCE.getValue(KEY_SHOW_TAB_ME_RED_BADGE, false) as Boolean) View.VISIBLE else View.INVISIBLE
        resumeTimeMillis = System.currentTimeMillis()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    /**
     * Runs from the handler queue. It does nothing when the holder has no reference or the
     * activity has been collected.
     */
    private object UpdateCheckTask : Runnable {
        override fun run() {
            val activity = WeakRefHolder.loadActivityRef()
            if (activity != null) {
                val mainActivity = activity.get()
                if (mainActivity != null) {
                    UpdateService_Proxy.instance.startCheckUpdate(mainActivity)
                }
            }
        }
    }

    /**
     * Also needs isActive() to return true, so the hint is skipped for an activity that is not
     * active.
     */
    private object VersionHintTask : Runnable {
        override fun run() {
            val activity = WeakRefHolder.loadActivityRef()
            if (activity != null) {
                val mainActivity = activity.get()
                if (mainActivity != null && mainActivity.isActive()) {
                    UpdateService_Proxy.instance.tryShowVersionHint(mainActivity)
                }
            }
        }
    }

    /**
     * Derives four page labels. For example, switching from a HomeFragment whose page key is
     * "follow" to the user fragment gives "myself", "follow", "user_published" and "follow". A
     * null key maps to "feed" for the current page but to "channel" for the previous page.
     */
    private fun reportPageView() {
        try {
            if (currentFragment !is UserFragment) {
                (currentFragment as HomeFragment).reportPageLog()
            }
            val feedPage = currentFragment is HomeFragment
            val feedPageTab = when {
                currentFragment is HomeFragment -> when {
                    (currentFragment as HomeFragment).getPageKey() == "feed" -> "feed"
                    (currentFragment as HomeFragment).getPageKey() == "follow" -> "follow"
                    (currentFragment as HomeFragment).getPageKey() != null -> "channel"
                    else -> "feed"
                }
                else -> "myself"
            }
            val prev = previousFragment
            val feedPagePrev = when {
                // A first switch, with no previous fragment, logs both previous fields as null.
                previousFragment == null -> null
                prev is HomeFragment -> {
                    when {
                        prev.getPageKey() == "feed" -> "feed"
                        prev.getPageKey() == "follow" -> "follow"
                        else -> "channel"
                    }
                }
                else -> "myself"
            }
            val feedCategory = when (currentFragment) {
                is HomeFragment -> (currentFragment as HomeFragment).getPageKey() ?: "feed"
                else -> "user_published"
            }
            val feedCategoryPrev = when {
                previousFragment == null -> null
                prev is HomeFragment -> prev.getPageKey()
                else -> "user_published"
            }

            PageLogger.logPageSwitch(currentFragment!!, LogDataWrapper(feedPageTab,
                    feedPagePrev, feedCategory, feedCategoryPrev))
        } catch (e: Exception) {
            // Any failure while building the log is printed and swallowed, so the tab switch still
            // completes.
            e.printStackTrace()
        }
    }

    private val tabEntries = ArrayList<TabItem>()
    /**
     * Filled in onCreate and compared against in onRequestPermissionsResult, in the same order.
     */
    private val pendingPermissions = ArrayList<String>()

    // Shared between the activity and the delayed update tasks; the activity is held weakly.
    private object WeakRefHolder {
        private var WEAK_HANDLER: WeakHandler? = null
        fun storeHandler(handler: WeakHandler) {
            WEAK_HANDLER = handler
        }

        fun loadHandler(): WeakHandler? {
            return WEAK_HANDLER
        }

        private var activityRef: WeakReference<MainActivity>? = null
        fun storeActivityRef(ref: WeakReference<MainActivity>) {
            activityRef = ref
        }

        fun loadActivityRef(): WeakReference<MainActivity>? {
            return activityRef
        }
    }

    private val updateEnabled = UpdateConsts.mUpdateEnabled
    /**
     * The listener list comes from UpdateConsts, and onVersionRefreshed forwards to each entry in
     * it.
     */
    private val versionRefreshListeners = UpdateConsts.mOnVersionRefreshListenerList
}
