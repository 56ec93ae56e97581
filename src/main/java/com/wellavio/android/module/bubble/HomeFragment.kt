/*
 * Hosts a pager of feed fragments, one per server-provided channel, with a sliding tab strip bound
 * to it. The presenter is attached in onActivityCreated and answers with onChannelList, which
 * rebuilds the shared channel and fragment lists through populateChannels, installs a
 * ChannelPagerAdapter and binds the tab strip; populateChannels then asks the presenter for a
 * bubble tip, answered in onBubbleTip. Page selection, channel-list reloads and the
 * selectChannelBy calls move selectedIndex and previousIndex, which reportPageLog reads to record
 * page transitions in LogDataCache. A selection requested before any channels are loaded is parked
 * in pendingEventName and applied by the next populateChannels. EventBus handlers react to badge,
 * publish-status, refresh and channel-list events.
 */
package com.wellavio.android.module.bubble

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bytedance.ies.utility.SharedPrefHelper
import com.flyco.tablayout.a.b_2
import com.wellavio.android.auto.EnumPushManage_Proxy
import com.wellavio.android.auto.FeedDelegateService_Proxy
import com.wellavio.android.auto.MainService_Proxy
import com.wellavio.android.auto.PersonService_Proxy
import com.wellavio.android.auto.SearchService_Proxy
import com.wellavio.android.common.AppContext
import com.wellavio.android.common.callback.LogDataCache
import com.wellavio.android.common.ui.BaseActivity
import com.wellavio.android.common.ui.BaseCallbackFragment
import com.wellavio.android.common.ui.ToastManager
import com.wellavio.android.common.utils.ChannelListConfig
import com.wellavio.android.common.utils.PreferenceCache
import com.wellavio.android.common.widget.SlidingTabLayout
import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.FeedHost
import com.wellavio.android.life.basefeed.IMobLogFragment
import com.wellavio.android.moblog.LogDataWrapper
import com.wellavio.android.model.BubbleTipResponse
import com.wellavio.android.model.ChannelListResponse
import com.wellavio.android.model.ListModel
import com.wellavio.android.model.event.BadgeChangeEvent
import com.wellavio.android.model.event.PublishStatusEvent
import com.wellavio.android.model.event.RefreshCommunityFeedEvent
import com.wellavio.android.module_main.R
import com.ss.android.sdk.eventbus.BusProvider
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import logging.core.Logger2 as Logger
import com.wellavio.android.model.event.ChannelListChangedEvent

class HomeFragment : BaseCallbackFragment(), FeedHost, ModuleCallbacks.ResponseListener {
    /**
     * The child fragment on screen; getFragment hands it to FeedHost callers, and the guide and
     * logging helpers cast it to BaseFeedFragment.
     */
    private var currentFragment: BaseCallbackFragment? = null
    private var previousFragment: BaseCallbackFragment? = null
    /**
     * Last value passed to setUserVisibleHint; onResume restarts visibleStartTime only while this
     * is true.
     */
    private var userVisible = false
    private var lastRefreshTime: Long? = null
    /**
     * Event name of the channel to select on the next populateChannels; a match there wins over
     * the server's default channel.
     */
    private var pendingEventName: String? = null
    private val presenter = BubbleTipPresenter()
    /**
     * fragments, channelNames, channelSubNames and channels are parallel lists that
     * populateChannels keeps index-aligned; the adapter holds these same list objects, so
     * refilling them in place is what notifyDataSetChanged later shows.
     */
    val fragments = ArrayList<BaseCallbackFragment>()
    private val channelNames = ArrayList<String>()
    private val channelSubNames = ArrayList<String>()
    private val channels = ArrayList<ListModel>()
    private var visibleStartTime: Long = -1
    /**
     * -1 means no community tab is known; the same value is passed to setDotPosition to clear the
     * dot.
     */
    private var communityTabIndex = -1
    /**
     * Stays -1 until the first channel list is populated; the selectChannelBy methods use that to
     * decide whether to defer.
     */
    var selectedIndex = -1
    var previousIndex = -1

    override fun provideRootView(): Rect {
        return Rect(0, 0, 0, 0)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater?.inflate(R.layout.fragment_home, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The registration is tied to the ON_DESTROY lifecycle, so the subscribers below stay
        // active until then.
        BusProvider.register(this, BusProvider.LIFECYCLE.ON_DESTROY)
        // The presenter must be attached before initFirstOpen so that its responses reach this
        // listener.
        presenter.attach(this)
        presenter.initFirstOpen()
        view!!.findViewById<ViewPager>(R.id.vp_feed)!!
            .addOnPageChangeListener(pageChangeListener)
        view!!.findViewById<SlidingTabLayout>(R.id.sub_tab_view)!!.setOnTabSelectListener(
            tabSelectListener
        )
    }

    /**
     * Tab-strip callbacks: the first scrolls the feed to the top when the reported position equals
     * selectedIndex, that is the tab already shown; the second does nothing.
     */
    private val tabSelectListener: b_2 = object : b_2 {
        override fun a(position: Int) {
            if (position == selectedIndex) {
                (fragments[selectedIndex] as BaseFeedFragment).scrollToTop()
            }
        }

        override fun b(position: Int) {
        }
    }

    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
            (currentFragment as? BaseFeedFragment)?.releaseVideo()
        }

        override fun onPageSelected(position: Int) {
            // previousIndex must take the old selectedIndex before it is overwritten, or the log
            // below would record the new page as the previous one.
            previousIndex = selectedIndex
            selectedIndex = position
            currentFragment = fragments[selectedIndex]
            previousFragment = fragments[previousIndex]
            (previousFragment as BaseFeedFragment?)?.hidePublishGuide()
            (currentFragment as BaseFeedFragment?)?.hidePublishGuide()
            // Runs after both indices and currentFragment are updated, since it reads all three.
            reportPageLog()
            // Selecting the community tab notifies the push manager and scrolls that feed to the
            // top.
            if (position == communityTabIndex) {
                EnumPushManage_Proxy.INSTANCE.clickCommunity()
                refreshCurrentFragment()
            }
        }

        override fun onPageScrollStateChanged(state: Int) {
        }
    }


    fun refreshCurrentFragment() {
        // Does nothing before channels are loaded, while selectedIndex is still -1.
        if (selectedIndex > -1) {
            (fragments[selectedIndex] as BaseFeedFragment).scrollToTop()

        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        currentFragment?.setUserVisibleHint(isVisibleToUser)
        userVisible = isVisibleToUser
        // Forwards visibility to the child, hides the publish guide when hidden and restarts the
        // visible timer when shown.
        if (!isVisibleToUser) {
            (currentFragment as BaseFeedFragment?)?.hidePublishGuide()
        } else {
            visibleStartTime = System.currentTimeMillis()
        }
    }


    override fun onPause() {
        super.onPause()
        (currentFragment as BaseFeedFragment?)?.hidePublishGuide()
    }

    override fun onResume() {
        super.onResume()
        if (userVisible) {
            visibleStartTime = System.currentTimeMillis()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
    }


    override fun onEnterFullScreen() {

    }

    override fun onExitFullScreen() {

    }

    fun getPageName(): String? {
        // Null when the current fragment is absent or not a BaseFeedFragment; getPageKey behaves
        // the same for IMobLogFragment.
        return (currentFragment as? BaseFeedFragment)?.getPageName()
    }

    fun getPageKey(): String? {
        return (currentFragment as? IMobLogFragment)?.getEventName()
    }

    override fun getFragment(): Fragment? {
        return currentFragment
    }

    override fun onChannelList(response: ChannelListResponse) {
        // populateChannels sets this.selectedIndex, which must happen before currentFragment is
        // read from it on the next line.
        populateChannels(response)
        currentFragment = fragments[selectedIndex]
        lastRefreshTime = System.currentTimeMillis()
        // A new adapter is built on every channel-list response, and setViewPager receives
        // selectedIndex as the initial tab.
        view!!.findViewById<ViewPager>(R.id.vp_feed)!!.adapter =
            ChannelPagerAdapter(childFragmentManager, channels, fragments)
        view!!.findViewById<SlidingTabLayout>(R.id.sub_tab_view)!!
            .setViewPager(view!!.findViewById<ViewPager>(R.id.vp_feed)!!, channelNames, channelSubNames, selectedIndex)
        // The search button shows only when enable_search is exactly true; null or false hides it.
        if (response.enable_search == true) {
            view!!.findViewById<ImageView>(R.id.main_search)!!.visibility = View.VISIBLE
            view!!.findViewById<ImageView>(R.id.main_search)!!
                .setOnClickListener(View.OnClickListener {
                    SearchService_Proxy.INSTANCE.goToSearchActivity(activity)
                })
        } else {
            view!!.findViewById<ImageView>(R.id.main_search)!!.visibility = View.GONE
        }
        reportPageLog()
    }

    /**
     * Channels for which the feed service returns no fragment are skipped, so all indices refer to
     * kept channels only, though every channel is still stored in LogDataCache by list_id.
     * Example: channels A (no fragment), B, C (default), D (pending event) give B=0, C=1, D=2,
     * defaultIndex 1 and selected index 2.
     */
    private fun populateChannels(response: ChannelListResponse) {
        fragments.clear()
        channelNames.clear()
        channelSubNames.clear()
        channels.clear()
        // This local shadows the field and is written back to it only after the loop.
        var selectedIndex = -1
        val defaultChannel = response.default_channel
        // Reset to false and turned on if any channel, kept or not, is tagged community;
        // onMessageEvent reads the flag to choose a tab tag.
        LogDataCache.setEnabled(false)
        // Stays 0, the first kept channel, when default_channel is null or matches no kept
        // channel.
        var defaultIndex = 0
        for (channel in response.channels!!) {
            val fragment = FeedDelegateService_Proxy.INSTANCE.newInstance(channel.list_id)
            if (fragment != null) {
                val index = channels.size
                channels.add(channel)
                // If several channels carry the pending event name, the last one wins.
                if (pendingEventName == channel.event_name) {
                    selectedIndex = index
                }
                if (defaultChannel != null && defaultChannel == channel.list_id) {
                    defaultIndex = index
                }
                fragments.add(fragment)
                channelNames.add(channel.list_name)
                // An empty string is added for a missing sub-name so this list stays aligned with
                // channelNames.
                if (!TextUtils.isEmpty(channel.list_sub_name)) {
                    channelSubNames.add(channel.list_sub_name!!)
                } else {
                    channelSubNames.add("")
                }
                channel.tag?.let {
                    if (it == "community") {
                        communityTabIndex = index
                    }
                }
            }
            if (channel.tag == "community") {
                LogDataCache.setEnabled(true)
            }
            LogDataCache.getModels().put(channel.list_id, channel)
        }
        // A pending channel wins over the server's default channel
        if (selectedIndex < 0) {
            this.selectedIndex = defaultIndex
        } else {
            this.selectedIndex = selectedIndex
        }
        val preferenceCache =
            PreferenceCache.getInstance().getPrefs("publish_guide_info")
        // The previous_time stored in the publish_guide_info prefs, or 0 if none, is sent with the
        // bubble tip request.
        val previousTime = preferenceCache.getLong("previous_time", 0)
        presenter.requestBubbleTip(previousTime)
    }

    override fun onBubbleTip(response: BubbleTipResponse?) {
        // A null response or a need_show that is not true shows nothing.
        if (response != null && response.need_show == true) {
            (getFragment() as BaseFeedFragment?)?.showPublishGuide(response)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detach()
    }

    companion object {
        val TAG = "HomeFragment"
    }


    fun selectChannelByEvent(channel: String) {
        // Before the first load the name is parked; afterwards the last channel whose event_name
        // matches is chosen, or position 0 if none does, and the pager jumps there without
        // animation, which fires onPageSelected.
        if (selectedIndex < 0) {
            pendingEventName = channel
        } else {
            var position = 0
            for (i in channels.indices) {
                if (channel == channels[i].event_name) {
                    position = i
                }
            }
            view!!.findViewById<ViewPager>(R.id.vp_feed)!!.setCurrentItem(position, false)
        }
    }

    fun selectChannelByTag(channel: String) {
        // Same as selectChannelByEvent, but matched against each channel's tag.
        if (selectedIndex < 0) {
            pendingEventName = channel
        } else {
            var position = 0
            for (i in channels.indices) {
                if (channels[i].tag == channel) {
                    position = i
                }
            }
            view!!.findViewById<ViewPager>(R.id.vp_feed)!!.setCurrentItem(position, false)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }


    inner class ChannelPagerAdapter(
        fm: FragmentManager,
        private val channels: List<ListModel>,
        private val fragments: List<BaseCallbackFragment>
    ) : FragmentStatePagerAdapter(fm) {
        /**
         * Returns the prebuilt fragment; the page count follows the shared channels list.
         */
        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return channels.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return channels[position].list_name
        }

        override fun getItemPosition(`object`: Any): Int {
            // Every page counts as removed on notifyDataSetChanged, so the pager recreates its
            // pages from the refreshed fragments list.
            return PagerAdapter.POSITION_NONE
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCommunityFeedRefreshed(event: RefreshCommunityFeedEvent) {
        // Setting -1 clears the community dot on the tab strip.
        communityTabIndex = -1
        view!!.findViewById<SlidingTabLayout>(R.id.sub_tab_view)!!
            .setDotPosition(communityTabIndex)
    }

    fun reportPageLog() {
        try {
            // The same wrapper of current page, previous page, current event name and previous
            // event name is stored for both the child fragment and the activity; previous values
            // are null while previousIndex is below 0. Any exception, such as from indexing before
            // channels load, is caught and printed.
            val pageName = channels[selectedIndex].page
            var previousPageName: String? = null
            if (previousIndex >= 0) {
                previousPageName = channels[previousIndex].page
            }
            LogDataCache.putLogData(
                currentFragment!!, LogDataWrapper(
                    pageName, previousPageName, channels[selectedIndex].event_name,
                    if (previousIndex < 0) null else channels[previousIndex].event_name
                )
            )
            LogDataCache.putLogData(
                activity!!, LogDataWrapper(
                    pageName, previousPageName, channels[selectedIndex].event_name,
                    if (previousIndex < 0) null else channels[previousIndex].event_name
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun reportUserUpdate() {
        try {
            lastRefreshTime = System.currentTimeMillis()
            // The current page name serves as the page name, with fixed previous key "myself" and
            // event "user_update".
            val previousPageName: String? = getPageName()
            val pageName = previousPageName
            val previousPageKey = "myself"
            LogDataCache.putLogData(
                currentFragment!!, LogDataWrapper(
                    pageName, previousPageKey, getPageKey(),
                    "user_update"
                )
            )
            LogDataCache.putLogData(
                activity!!, LogDataWrapper(
                    pageName, previousPageKey, if (currentFragment != null) getPageKey() else null, "user_update"
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, priority = 2)
    fun onChannelListChanged(event: ChannelListChangedEvent) {
        Logger.tag(TAG).log("mkl channellist changed , notify viewpager and create FeedFragment instances,is login? " + event.isLogin)
        val response = ChannelListConfig.instance.loadChannelList()
        // Parks the current channel's event name so the same channel stays selected after the
        // reload.
        if (selectedIndex != -1) {
            pendingEventName = channels[selectedIndex].event_name
        }
        populateChannels(response)
        // Reset so the log written after the reload records no previous page.
        previousIndex = -1
        currentFragment = fragments[selectedIndex]
        val viewPager = view!!.findViewById<ViewPager>(R.id.vp_feed)!!
        // The existing adapter is reused; it holds the same lists that populateChannels just
        // refilled.
        viewPager.adapter!!.notifyDataSetChanged()
        view!!.findViewById<SlidingTabLayout>(R.id.sub_tab_view)!!.setCurrentTab(selectedIndex)
        reportPageLog()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBadgeChangeEvent(event: BadgeChangeEvent) {
        // Acts only for logged-in users with a non-null community flag; the community index is
        // rescanned each time, and the dot is only set here, never cleared.
        if (PersonService_Proxy.INSTANCHE.isLogin) {
            event.data.community?.let {
                val show: Boolean = it
                for ((index, channel) in channels.withIndex()) {
                    channel.tag?.let {
                        if (it == "community") {
                            communityTabIndex = index
                        }
                    }
                }
                if (show) {
                    view!!.findViewById<SlidingTabLayout>(R.id.sub_tab_view)!!
                        .setDotPosition(communityTabIndex)
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, priority = 100)
    fun onMessageEvent(event: PublishStatusEvent) {
        // community when some channel carried that tag during populateChannels, otherwise follow.
        val tag = if (LogDataCache.getEnabled()) {
            "community"
        } else {
            "follow"
        }
        // Status 5 restarts the main activity on the discovery tab with this tag and no refresh,
        // only when the current activity is a BaseActivity.
        if (event.statusCode == 5) {
            AppContext.getInstance().getCurrentActivity()?.let {
                if (it is BaseActivity) {
                    val intent = Intent()
                    intent.putExtra("tab", "discovery")
                    intent.putExtra("need_refresh", false)
                    intent.putExtra("tag", tag)
                    MainService_Proxy.INSTANCE.startMainActivity(it, intent)
                }
            }

        }
        if (event.statusCode == 0) {
            // Status 0 marks every channel with the matching tag as needing refresh in shared
            // prefs; index and listId keep the last match.
            var index = -1
            var listId = 0
            for ((i, channel) in channels.withIndex()) {
                if (channel.tag?.equals(tag) == true) {
                    index = i
                    listId = channel.list_id
                    SharedPrefHelper.getInstance(AppContext.getAppContext())
                        .put("publish_need_refresh${channel.list_id}", true)
                }
            }
            event.publishResult?.let {
                AppContext.getInstance().getCurrentActivity()?.let {
                    if (it is BaseActivity) {
                        ToastManager.showCentered(it, "发布成功")
                        if (index != -1) {
                            // After one second, if that feed is not loading, it scrolls to the top
                            // and clears the refresh flag; if it is loading, the flag stays true.
                            Handler().postDelayed(Runnable {
                                val fragment = fragments[index] as? BaseFeedFragment
                                fragment?.takeIf { !it.isLoading() }?.let {
                                    it.scrollToTop()
                                    SharedPrefHelper.getInstance(AppContext.getAppContext())
                                        .put("publish_need_refresh$listId", false)
                                }
                            }, 1000)
                        }
                    }
                }


            }
        }
    }
}
