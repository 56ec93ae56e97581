/*
 * Shows a user's profile page: a collapsing header with avatar, counts, signature and background,
 * follow or edit controls, and a ViewPager with a timeline feed and an article feed.
 * onActivityCreated resolves which user to show from the arguments, then binds the views and calls
 * setupHeader. setupHeader wires the scroll, zoom and pull-to-refresh behaviour, builds the two
 * child fragments, and observes the user LiveData from UserViewModel, so each emitted User goes
 * through bindUser. Refreshes go through refreshData, which is put off via mNeedRefresh while the
 * page is hidden and picked up again in onResume or setUserVisibleHint. Event-bus subscribers
 * react to account, badge, comment, publish and feed changes, most of them only on the user's own
 * page. trackEvent builds analytics JSON from the log data cached for this fragment.
 */
package com.wellavio.android.module.person.view.user.v2.user.profile

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.design.widget.CollapsingToolbarLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.wellavio.android.auto.MainService_Proxy
import com.wellavio.android.auto.SettingService_Proxy
import com.wellavio.android.auto.VideoService_Proxy
import com.wellavio.android.common.callback.EventTracker
import com.wellavio.android.common.callback.LogDataCache
import com.wellavio.android.common.settings.SettingsKeys
import com.wellavio.android.common.ui.BaseCallbackFragment
import com.wellavio.android.common.ui.binding.ImageLoader
import com.wellavio.android.common.utils.CountFormatter
import com.wellavio.android.common.utils.ImageUrlUtils
import com.wellavio.android.common.utils.ScreenUtils
import com.wellavio.android.common.widget.PullZoomSmartRefreshLayout
import com.wellavio.android.common.widget.SlidingTabLayout
import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.IProvideFragment
import com.wellavio.android.life.basefeed.data.FeedListManager
import com.wellavio.android.life.basefeed.util.FeedUtils
import com.wellavio.android.life.basefeed.widget.FeedLoadingHeader
import com.wellavio.android.model.event.AccountChangeEvent
import com.wellavio.android.model.event.AccountModifyEvent
import com.wellavio.android.model.event.BadgeChangeEvent
import com.wellavio.android.model.event.CommentSuccessActionEvent
import com.wellavio.android.model.event.ExtenGoodChangeEvent
import com.wellavio.android.model.event.FeedItemChangedEvent
import com.wellavio.android.model.event.PublishStatusEvent
import com.wellavio.android.model.event.TopicFollowSuccessEvent
import com.wellavio.android.model.thrift.pack_user.User
import com.wellavio.android.module.person.PersonService
import com.wellavio.android.module.person.R
import com.wellavio.android.module.person.view.user.v2.UserActivity
import com.wellavio.android.module.person.view.user.v2.article.UserArticleFragment
import com.wellavio.android.module.person.view.user.v2.timeline.TimelineFragment
import com.wellavio.android.module.person.view.user.v2.user.repository.UserRepository
import com.wellavio.android.module.person.view.user.v2.user.viewmodels.UserViewModel
import com.wellavio.android.moblog.LogDataWrapper
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.ss.android.common.applog.AppLog
import com.ss.android.sdk.eventbus.BusProvider
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import logging.core.Logger2

/**
 * Hosts the two feed pages; getFragment is the IProvideFragment hook that other code uses to reach
 * the currently selected page.
 */
class UserFragment : BaseCallbackFragment(), IProvideFragment {
    /**
     * Reports a zero-sized rectangle as the root view area.
     */
    override fun provideRootView(): Rect = Rect(0, 0, 0, 0)

    val LOG_TAG = "UserFragment"

    /**
     * Request codes for results sent back to this fragment; onActivityResult only reacts to
     * requestCodeLogin.
     */
    val requestCodeEdit = 20
    private val requestCodeLogin = 21
    /**
     * Gender codes matched in updateGender; any other value, including null, hides the gender
     * icon.
     */
    private val GENDER_MALE = 1
    private val GENDER_FEMALE = 2

    /**
     * True between onResume and onPause, and it also follows the visible hint; refreshData checks
     * it to decide whether to reload now or defer.
     */
    private var pageLastVisibleToUser: Boolean = false
    /**
     * Set when a non-forced refresh arrives while the page is hidden; onResume and
     * setUserVisibleHint then run a forced refresh once userId is positive.
     */
    private var mNeedRefresh = false
    private var userViewModel: UserViewModel? = null
    /**
     * Read from the "autoFollow" argument and used once in bindUser, which clicks the follow
     * button if the viewed user is not yet followed.
     */
    private var autoFollow = false
    /**
     * Channel captured in onActivityCreated and sent as "log_pb" with every tracked event.
     */
    private var logPb: String? = null
    /**
     * Index of the selected pager page; getFragment maps 0 to the timeline and any other value to
     * the article page.
     */
    var currentTab: Int = 0

    /**
     * Id of the profile being shown; 0 means unknown, and readArguments falls back to the
     * signed-in id when the argument is missing or not positive.
     */
    var userId: Long = 0L //用户页Id
        private set
    private var myUserId: Long = 0L //自己的userId
    /**
     * Fixed in readArguments by comparing userId with the signed-in id; the account-change handler
     * changes the ids but leaves this flag as it is.
     */
    var isSelf = false
        private set
    var user: User? = null
        private set
    private var fragments: List<Fragment>? = null

    /**
     * Kept in a field so the account-change handler can attach it to another user's LiveData or
     * remove it on logout.
     */
    private var userObserver: Observer<User>? = null

    /**
     * Last value passed to setUserVisibleHint, used to detect a switch from visible to hidden.
     */
    private var isVisibleToUser: Boolean = false
    /**
     * Start of the current stay interval for stay events; -1 means the fragment has not resumed
     * yet, so stay_tab is skipped.
     */
    private var lastResumeTime: Long = -1
    /**
     * Taken from the "key_position" argument; any value of 0 or more adds a "position" field to
     * profile events.
     */
    private var tabPosition = -1
    /**
     * Level of the last emitted user, -1 when none, sent as "user_level" with follow and profile
     * events.
     */
    private var userLevel = -1

    /**
     * Makes enter_profile fire only on the first user emission, not on every refresh.
     */
    private var isFirstEnter = true

    /**
     * Returns null before setupViewPager builds the list or when currentTab is out of range; with
     * two pages, currentTab 2 gives null.
     */
    fun getCurrentPageFragment(): Fragment? {
        return fragments?.run {
            if (size > currentTab) {
                get(currentTab)
            } else {
                null
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Only inflates here; the views are looked up later by bindViews from onActivityCreated.
        return inflater?.inflate(R.layout.fragment_user_v3, container, false)
    }


    /**
     * Handles tab switches: it stops video on the page being left and restarts stay timing for the
     * newly selected tab.
     */
    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
            // currentTab changes only in onPageSelected, so while a swipe is in progress this
            // releases video on the page being left.
            val page: BaseFeedFragment? = getFragment() as? BaseFeedFragment
            page?.releaseVideo()
        }

        override fun onPageSelected(position: Int) {
            Logger2.tag(LOG_TAG).debug("onPageSelected() called with: position = [$position]")
            currentTab = position
            // Sends the stay events for the interval that ends here, then rewrites page_type in
            // this fragment's cached log data. Only one of the two events goes out, because
            // stay_tab needs the own page and stay_profile needs someone else's.
            if (position == 0) {
                trackEvent("stay_tab", JSONObject().put("page_type", "user_published"))
                trackEvent("stay_profile", JSONObject().put("page_type", "user_published"))
                LogDataCache.getLogData(this@UserFragment)?.apply {
                    page_type = "user_update"
                    LogDataCache.putLogData(this@UserFragment, this)
                }
            } else {
                trackEvent("stay_tab", JSONObject().put("page_type", "user_update"))
                trackEvent("stay_profile", JSONObject().put("page_type", "user_update"))
                LogDataCache.getLogData(this@UserFragment)?.apply {
                    page_type = "user_published"
                    LogDataCache.putLogData(this@UserFragment, this)
                }
            }
            // Starts a new stay interval, so the next stay event measures time from this tab
            // switch.
            lastResumeTime = System.currentTimeMillis()
        }

        override fun onPageScrollStateChanged(state: Int) {

        }

    }

    /**
     * Runs setup in order: arguments first, then views and header, then log data. An invalid user
     * stops setup before any lateinit view is touched.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // readArguments has already called finish in this case; returning here keeps bindViews and
        // setupHeader from running without a valid id.
        if (!readArguments()) {
            //非自己主页，且userId不合法的情况
            activity!!.finish()
            return
        }

        val view = view
        view?.run {
            // The ViewModel is scoped to this fragment, so it survives configuration changes for
            // as long as the fragment does.
            userViewModel = ViewModelProviders.of(this@UserFragment).get(UserViewModel::class.java)
            BusProvider.a.a(this@UserFragment, BusProvider.LIFECYCLE.ON_DESTROY)

            bindViews(this)

            //下面有依赖于bindViews
            setupHeader(this)
        }

        // "profile" when hosted by UserActivity, otherwise "myself", for example when embedded as
        // a tab elsewhere.
        val baseAction = if (activity is UserActivity) "profile" else "myself"

        // Copies from_page and from_page_type from the activity's cached entry into a new entry
        // for this fragment whose page_type starts as "user_update"; trackEvent reads this entry
        // first.
        val logDataWrapper = LogDataCache.getLogData(activity!!)

        LogDataCache.putLogData(
            this, LogDataWrapper(
                baseAction,
                logDataWrapper?.from_page,
                "user_update",
                logDataWrapper?.from_page_type
            )
        )

        logPb = LogDataCache.getChannel()

        // tabPosition stays -1 unless the key is present, so a missing key does not count as
        // position 0.
        if (arguments != null && arguments!!.containsKey("key_position")) {
            tabPosition = arguments!!.getInt("key_position", -1)
        }
    }

    /**
     * Can be called before onActivityCreated. userId is 0 and isSelf is false then, so the refresh
     * and the toolbar branches are skipped and no uninitialised lateinit view is read.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        Logger2.tag(LOG_TAG).debug("setUserVisibleHint $isVisibleToUser")
        // Runs a deferred refresh as soon as the page becomes visible again.
        if (isVisibleToUser && mNeedRefresh) {
            if (userId > 0) {
                refreshData(true)
            }
        }
        // A switch from visible to hidden closes the stay interval; trackEvent drops it unless
        // this is the user's own page.
        if (this.isVisibleToUser && !isVisibleToUser) {
            trackEvent("stay_tab", null)
        }
        if (isVisibleToUser && isSelf) {
            //tips 只会给自己看到
            if (PersonService.INSTANCHE.isShowTips() && isSelf) {
                tipsView?.visibility = View.VISIBLE
                toolbar.visibility = View.GONE
                PersonService.INSTANCHE.setIsShowTips(false)
            } else {
                tipsView?.visibility = View.GONE
                toolbar.visibility = View.VISIBLE
            }
        }
        // Passes visibility on to the selected child page so it can start or stop its own work.
        getCurrentPageFragment()?.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser

        pageLastVisibleToUser = isVisibleToUser
    }

    /**
     * Restarts stay timing, applies any deferred refresh and reloads badge state on each resume.
     */
    override fun onResume() {
        super.onResume()

        lastResumeTime = System.currentTimeMillis()

        if (mNeedRefresh && userId > 0) {
            refreshData(true)
        }

        updateRedBadges()

        // Marks the page as visible so non-forced refreshes from events run at once while resumed.
        pageLastVisibleToUser = true

        if (isVisibleToUser && isSelf) {
            // When AppLog.k() returns "0" on the visible own page, this starts the main activity
            // with the "discovery" tab.
            if (AppLog.k() == "0") {
                val activity = context
                val intent: Intent = Intent()
                intent.putExtra("tab", "discovery")
                MainService_Proxy.INSTANCE.startMainActivity(activity, intent)
            }
        }

    }

    /**
     * Closes the stay interval for the visible page and picks the event by whether this is the
     * user's own profile; trackEvent repeats the same ownership check.
     */
    override fun onPause() {
        super.onPause()

        pageLastVisibleToUser = false

        if (isVisibleToUser) {
            trackEvent(if (userId == PersonService.INSTANCHE.getMyUserId()) "stay_tab" else "stay_profile", null)
        }
    }

    /**
     * Starts a fetch and returns nothing; the header itself is updated by the observer that
     * setupHeader registers on the view model's LiveData.
     */
    fun requestUserInfo() {
        UserRepository.fetchUser(userId)
    }

    /**
     * Needs bindViews to have run, because it reads lateinit views such as titleBarInfo and
     * appBarLayout. It also creates the pager fragments and registers the user observer at the
     * end.
     */
    private fun setupHeader(mView: View) {
        //状态栏高度
        val context: Context = activity!!.applicationContext
        // Looks up the system status bar height resource and uses 0 when it is missing, then moves
        // the title bar down by that much.
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        val statusHeight = if (id > 0) context.resources.getDimensionPixelSize(id) else 0

        var params = titleBarInfo.layoutParams as RelativeLayout.LayoutParams
        params.setMargins(0, statusHeight, 0, 0)
        titleBarInfo.layoutParams = params
        // Collapse distance in pixels past which the title bar starts to fade in.
        val headerSwitchHeight = FeedUtils.dpToPx(230f)

        (refreshLayout as PullZoomSmartRefreshLayout)?.setHeaderContainer(zoomHeaderContainer);
        (refreshLayout as PullZoomSmartRefreshLayout).setZoomView(
            mView.findViewById<RelativeLayout>(R.id.zoom_view)
        );
        // Syncs header effects with the collapse offset, which is 0 when fully expanded and
        // negative as the bar scrolls up.
        appBarLayout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            private var scrollEnabled = true
            private var totalScrollRange = -1
            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                (refreshLayout as PullZoomSmartRefreshLayout)?.setCanZoom(verticalOffset >= 0)
                // Zoom and pull-to-refresh are enabled only while fully expanded, so dragging a
                // collapsed header does not trigger either one.
                totalScrollRange = appBarLayout.totalScrollRange
                refreshLayout.setEnabled(verticalOffset >= 0)
                val absVertical = Math.abs(verticalOffset)
                // Fades the header out in proportion to the collapse, clamped at 0. With a scroll
                // range of 600 px and an offset of -300, alpha is 1 - 0.5 = 0.5.
                zoomHeaderContainer?.alpha = (1 - Math.min(
                    1.0f,
                    absVertical.toFloat() / totalScrollRange
                ))
                // Fades the title bar in from 0 at the threshold to 1 at full collapse. With a
                // threshold of 690 px, a range of 900 and an offset of 795, the coefficient is 105
                // / 210 = 0.5.
                if (absVertical >= headerSwitchHeight) {
                    val coefficient: Float =
                        (absVertical - headerSwitchHeight).toFloat() / (totalScrollRange - headerSwitchHeight)
                    titleBarBgCover?.alpha = (coefficient)
                    titleBarBg?.alpha = (coefficient)
                    titleText.alpha = (coefficient)
                    toolbar.visibility = View.VISIBLE
                } else {
                    titleBarBgCover?.alpha = (0f)
                    titleBarBg?.alpha = (0f)
                    titleText.alpha = (0f)
                    // Below the threshold, pending tips on the own page take the toolbar's place
                    // again.
                    if (PersonService.INSTANCHE.isShowTips() && isSelf) {
                        tipsView?.visibility = View.VISIBLE
                        toolbar.visibility = View.GONE
                    }
                }
            }
        })
        // Must run before the observer below, because bindUser calls updateGender, which casts the
        // child fragments created here.
        setupViewPager(mView)

        // On tablets the status bar height is added on top of 100.
        if (ScreenUtils.isTablet(getContext())) {
            refreshLayout.e(100f + statusHeight)
        } else {
            refreshLayout.e(100f)
        }

        // A stateless object is enough because each header move only asks the video service to
        // sync its position.
        refreshHeader.setOnMoveListener(SyncPositionListener)

        refreshLayout.d(false)
        refreshLayout.h(true)
        refreshLayout.b(false)
        // A pull reloads the user and the child lists together.
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                requestUserInfo()
                refreshChildFragments()
            }
        })

        // Each emission updates userLevel before bindUser and before the first enter_profile
        // event, so that event carries the new level.
        userObserver = object : Observer<User> {
            override fun onChanged(t: User?) {
                userLevel = t?.level ?: -1
                if(isFirstEnter) {
                    isFirstEnter = false
                    trackEvent("enter_profile", null)
                }
                bindUser(t)
                refreshLayout.i()
            }
        }

        // Observes with this fragment as lifecycle owner, so updates stop when the fragment is
        // destroyed.
        userObserver?.let { userViewModel?.getUserLiveData(userId, true)?.observe(this, it) }
    }

    /**
     * Both pages scroll to the top, but only the article page is refreshed here; the timeline is
     * only scrolled.
     */
    private fun refreshChildFragments() {
        essenceFragment.scrollToTop()
        (latestFragment as UserArticleFragment).refresh()
        latestFragment.scrollToTop()
    }

    private object SyncPositionListener : FeedLoadingHeader.OnMoveListener {
        override fun onMove() {
            VideoService_Proxy.INSTANCE.syncPosition()
        }
    }

    /**
     * Any currentTab other than 0 maps to the article page.
     */
    override fun getFragment(): Fragment = if (currentTab == 0) essenceFragment else latestFragment

    /**
     * Fills userId and isSelf; returns false and finishes the host activity when no valid id can
     * be found. For example, no argument with signed-in id 42 gives userId 42 and isSelf true;
     * argument 7 with signed-in id 42 gives isSelf false; both 0 gives false.
     */
    private fun readArguments(): Boolean {
        arguments?.let {
            this.userId = it.getLong("userId", 0)
            this.autoFollow = it.getBoolean("autoFollow", false)
        }

        myUserId = PersonService.INSTANCHE.getMyUserId()
        if (userId <= 0) {
            userId = myUserId
        }
        if (userId <= 0) {
            Logger2.tag(LOG_TAG).warn("userId is null")
            activity!!.finish()
            return false
        }
        isSelf = userId == myUserId
        Logger2.tag(LOG_TAG).info("show userId $userId")

        return true
    }

    private fun resetViews() {
        userNameView?.text = ""
        titleText.text = ""
        faceImage?.setImageURI(Uri.parse("res://" + context!!.packageName + "/" + R.drawable.ic_default_avatar))
        selectionNumberView?.text = ""
        beLikedNumberView?.text = ""
        beFavoriteNumberView?.text = ""
        signatureView?.text = ""
        favoriteNumberView?.text = ""
        followNumberView?.text = ""
        fansNumberView?.text = ""
        zoomImageView?.setImageURI(Uri.parse("res://" + context!!.packageName + "/" + R.drawable.default_user_bg))
        titleBarBg?.setImageURI(Uri.parse("res://" + context!!.packageName + "/" + R.drawable.default_user_bg))
    }

    /**
     * A null user is ignored, so the header keeps its previous content.
     */
    private fun bindUser(userInfo: User?) {
        userInfo?.let {

            val params = zoomHeaderContainer?.layoutParams as CollapsingToolbarLayout.LayoutParams

            val nameParams = userNameView?.layoutParams as RelativeLayout.LayoutParams
            val genderParams = genderView?.layoutParams as RelativeLayout.LayoutParams

            // Limits the name width to the header width minus the header's margins and padding.
            // For a 1080 px header with 40 px margins on each side and no padding, maxWidth is
            // 1000.
            zoomHeaderContainer?.run {
                userNameView?.maxWidth =
                    width - params.leftMargin - params.rightMargin - paddingLeft - paddingRight
                val nameMarginLeftRight = nameParams.leftMargin + nameParams.rightMargin
                val namePaddingLeftRight = (userNameView?.paddingLeft ?: 0) + (userNameView?.paddingRight ?: 0)
                val genderPaddingLeftRight =
                    genderParams.leftMargin + genderParams.rightMargin + (genderView?.width ?: 0)
            }

            // Stored before updateFollowButtons and the autoFollow check, both of which read this
            // property.
            this.user = it

            userNameView?.text = userInfo.screen_name
            titleText.text = userInfo.screen_name
            updateGender(userInfo.gender)

            // The avatar URL is resized to the view's current size; without an avatar the default
            // drawable is used.
            if (userInfo.avatar != null) {
                faceImage?.let { faceImage1 ->
                    ImageLoader.bindImage(
                        faceImage1, ImageUrlUtils.resizeImageUrls(
                            userInfo.avatar,
                            faceImage1.width, faceImage1.height
                        )
                    )
                }
            } else {
                faceImage?.setImageURI(Uri.parse("res://" + context!!.packageName + "/" + R.drawable.ic_default_avatar))
            }
            val worth_item_count = userInfo.worth_item_count
            val liked_count = userInfo.liked_count
            val goods_collected_count = userInfo.goods_collected_count
            selectionNumberView?.text =
                CountFormatter.format(worth_item_count, 4).toString() + "次精选"
            beLikedNumberView?.text = CountFormatter.format(liked_count, 4).toString() + "次获赞"
            beFavoriteNumberView?.text =
                CountFormatter.format(goods_collected_count, 4).toString() + "次被种草"
            // The whole stats row hides only when all three counts are 0 or less. Otherwise each
            // count hides on its own, so 0 selections, 5 likes and 0 collections show only the
            // likes.
            if (worth_item_count <= 0 && liked_count <= 0 && goods_collected_count <= 0) {
                // hide if all 0
                messageLayout?.visibility = View.GONE
            } else {
                messageLayout?.visibility = View.VISIBLE
                selectionNumberView?.visibility =
                    if (worth_item_count <= 0) View.GONE else View.VISIBLE
                beLikedNumberView?.visibility =
                    if (liked_count <= 0) View.GONE else View.VISIBLE
                beFavoriteNumberView?.visibility =
                    if (goods_collected_count <= 0) View.GONE else View.VISIBLE
            }
            if (TextUtils.isEmpty(userInfo.description)) {
                signatureView?.visibility = View.GONE
            } else {
                signatureView?.text = userInfo.description
                signatureView?.visibility = View.VISIBLE
            }
            // The favourites count adds SKU and POI favourites; the follow count adds followed
            // users and followed topics.
            favoriteNumberView?.text =
                CountFormatter.format(userInfo.favorite_sku_num + userInfo.favorite_poi_num, 4).toString()
            followNumberView?.text =
                CountFormatter.format(userInfo.followings_count + userInfo.topic_num, 4).toString()
            fansNumberView?.text = CountFormatter.format(userInfo.followers_count, 4).toString()
            var ifAddedBackground = false
            // A background is used only when its first URL is non-empty. The flag is set only when
            // titleBarBg exists, so without that view the defaults below are applied to the zoom
            // image too.
            if (userInfo.back_ground != null && !TextUtils.isEmpty(userInfo.back_ground.url_list?.firstOrNull()?.url)) {

                zoomImageView?.let { backgroundImage ->
                    ImageLoader.bindImage(
                        backgroundImage, ImageUrlUtils.resizeImageUrls(
                            userInfo.back_ground,
                            backgroundImage.width, backgroundImage.height
                        )
                    )
                }

                titleBarBg?.let {
                    ImageLoader.bindImage(
                        it, ImageUrlUtils.resizeImageUrls(
                            userInfo.back_ground,
                            it.width, it.height
                        )
                    )
                    ifAddedBackground = true
                }
            }

            if (!ifAddedBackground) {
                zoomImageView?.setImageURI(Uri.parse("res://" + context!!.packageName + "/" + R.drawable.default_user_bg))
                titleBarBg?.setImageURI(Uri.parse("res://" + context!!.packageName + "/" + R.drawable.default_user_bg))
            }

            updateFollowButtons()

            if (isSelf) {
                settingIcon?.visibility = View.VISIBLE
                messageIcon?.visibility = View.VISIBLE
            } else {
                settingIcon?.visibility = View.GONE
                messageIcon?.visibility = View.GONE
            }
            // Posted so the refresh layout measures its views after this layout pass, once the new
            // text and images have changed their sizes.
            zoomHeaderContainer?.let { header ->
                header.post(object : Runnable {
                    override fun run() {
                        (refreshLayout as PullZoomSmartRefreshLayout).measureViews()
                    }
                })
            }

            // Cleared before the click so it runs only for the first bound user; the click goes
            // through UserClickHandler like a user tap.
            if (autoFollow) {
                autoFollow = false
                if (!isSelf && user != null) {
                    if (user!!.is_following != true) {
                        followLayout?.performClick()
                    }
                }
            }


        }
    }

    /**
     * force skips the visibility check. A non-forced call while hidden only sets mNeedRefresh.
     * Exceptions are caught and printed; for example, if this runs before setupViewPager, reading
     * the lateinit pages throws after requestUserInfo has already started.
     */
    private fun refreshData(force: Boolean) {
        try {
            if (!pageLastVisibleToUser && !force) {
                mNeedRefresh = true
                Logger2.tag(LOG_TAG).info("refreshFragmentData but mIsPageLastVisibleToUser is false")
            } else {
                mNeedRefresh = false
                requestUserInfo()
                (essenceFragment as BaseFeedFragment).autoRefresh()
                (latestFragment as UserArticleFragment).refresh()
                (latestFragment as BaseFeedFragment).autoRefresh()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Event-driven reloads are non-forced, so they wait until the page is visible.
     */
    private fun refreshAfterEvent() {
        refreshData(false)
    }

    /**
     * Assigned in setupViewPager; reading them before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var essenceFragment: BaseFeedFragment
    private lateinit var latestFragment: BaseFeedFragment
    /**
     * Tab titles and fragments are listed in the same order, so title index 0 is the timeline.
     * Both pages share one Bundle that carries userId.
     */
    private fun setupViewPager(mView: View) {
        val titles = ArrayList<String>()
        titles.add("动态")
        titles.add("内容")

        val bundle = Bundle()
        bundle.putLong("userId", userId)

        essenceFragment = BaseFeedFragment.FACTORY.create(TimelineFragment::class.java, 201)!!
        essenceFragment.arguments = bundle
        latestFragment = BaseFeedFragment.FACTORY.create(UserArticleFragment::class.java, 202)!!
        latestFragment.arguments = bundle
        // Keeps the list that getCurrentPageFragment indexes by currentTab.
        fragments = listOf(essenceFragment, latestFragment)
        slidingTabLayout.setViewPager(viewPager, titles, childFragmentManager, fragments)

        viewPager.addOnPageChangeListener(pageChangeListener)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Header views are nullable and assigned in bindViews; the methods above reach them through
     * safe calls.
     */
    var zoomHeaderContainer: RelativeLayout? = null
        private set
    private var backButton: View? = null

    private var userNameView: TextView? = null
    private var faceImage: SimpleDraweeView? = null
    private var signatureView: TextView? = null
    private var genderView: ImageView? = null
    private var followNumberView: TextView? = null
    private var fansNumberView: TextView? = null
    private var favoriteNumberView: TextView? = null

    private var followLayout: View? = null
    private var unfollowLayout: View? = null
    private var changeProfileView: View? = null

    private var selectionNumberView: TextView? = null
    private var beLikedNumberView: TextView? = null
    private var beFavoriteNumberView: TextView? = null
    private var messageLayout: View? = null

    private var messageIcon: ImageView? = null
    private var settingIcon: ImageView? = null

    private var personFollowLayout: View? = null
    private var personFavoriteLayout: View? = null
    private var personFansLayout: View? = null

    /**
     * Badge views are shown or hidden by updateRedBadges and onBadgeChangeEvent, and only on the
     * own page.
     */
    var changeProfileBadge: View? = null
        private set
    var settingBadge: View? = null
        private set
    var messageBadge: View? = null
        private set

    var zoomImageView: SimpleDraweeView? = null
        private set
    var tipsView: View? = null
        private set

    var titleBarBg: SimpleDraweeView? = null
        private set
    var titleBarBgCover: ImageView? = null
        private set
    /**
     * Assigned with !! in bindViews, so a layout without one of these ids fails there instead of
     * later.
     */
    lateinit var moreButton: ImageView
    lateinit var titleText: TextView
    lateinit var toolbar: Toolbar

    lateinit var titleBarRoot: RelativeLayout
    lateinit var titleBarInfo: RelativeLayout
    lateinit var rootFrame: FrameLayout
    lateinit var appBarLayout: AppBarLayout
    lateinit var refreshLayout: SmartRefreshLayout
    lateinit var refreshHeader: FeedLoadingHeader
    lateinit var slidingTabLayout: SlidingTabLayout
    lateinit var viewPager: ViewPager

    /**
     * One handler serves every clickable header view; onActivityResult also reaches its dialog.
     */
    private var clickListener: UserClickHandler? = null

    /**
     * Must run before setupHeader. The casts on the findViewById results throw if an id is missing
     * from the layout, while the views looked up without a cast may stay null.
     */
    fun bindViews(view: View) {
        val toolbarParent = view

        zoomHeaderContainer = view.findViewById<View>(R.id.zoom_header_container) as RelativeLayout
        backButton = view.findViewById(R.id.iv_back)
        userNameView = view.findViewById<View>(R.id.tv_user_name) as TextView
        faceImage = view.findViewById<View>(R.id.face_image) as SimpleDraweeView
        zoomImageView = view.findViewById<View>(R.id.zoom_image_view) as SimpleDraweeView
        signatureView = view.findViewById<View>(R.id.tv_user_signature) as TextView
        genderView = view.findViewById<View>(R.id.iv_gender) as ImageView
        followNumberView = view.findViewById<View>(R.id.tv_person_follow_number) as TextView
        fansNumberView = view.findViewById<View>(R.id.tv_person_fans_number) as TextView
        favoriteNumberView = view.findViewById<View>(R.id.tv_person_favorite_number) as TextView
        followLayout = view.findViewById(R.id.rl_follow)
        unfollowLayout = view.findViewById(R.id.rl_unfollow)
        changeProfileView = view.findViewById(R.id.change_profile)
        selectionNumberView = view.findViewById<View>(R.id.tv_person_selection_number) as TextView
        beLikedNumberView = view.findViewById<View>(R.id.tv_person_be_praise_number) as TextView
        beFavoriteNumberView = view.findViewById<View>(R.id.tv_person_be_favorite_number) as TextView
        messageLayout = view.findViewById(R.id.ll_message)
        messageIcon = view.findViewById<View>(R.id.iv_message) as ImageView
        settingIcon = view.findViewById<View>(R.id.iv_setting) as ImageView
        personFollowLayout = view.findViewById(R.id.rl_person_follow)
        personFavoriteLayout = view.findViewById(R.id.rl_person_favorite)
        personFansLayout = view.findViewById(R.id.rl_person_fans)
        changeProfileBadge = view.findViewById(R.id.change_profile_badge)
        settingBadge = view.findViewById(R.id.iv_setting_badge)
        messageBadge = view.findViewById(R.id.iv_message_badge)
        tipsView = view.findViewById(R.id.person_tips)
        titleBarBgCover = view.findViewById<ImageView>(R.id.title_bar_bg_cover)
        titleBarBg = view.findViewById<SimpleDraweeView>(R.id.title_bar_bg)
        toolbar = view.findViewById<Toolbar>(R.id.module_topic_toolbar)!!

        titleBarRoot = toolbarParent.findViewById<RelativeLayout>(R.id.title_bar_root)!!
        titleBarInfo = toolbarParent.findViewById<RelativeLayout>(R.id.title_bar_info)!!
        rootFrame = toolbarParent.findViewById<FrameLayout>(R.id.activity_root_view)!!
        appBarLayout = toolbarParent.findViewById<AppBarLayout>(R.id.module_topic_appbarlayout)!!
        refreshLayout = toolbarParent.findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout)!!
        refreshHeader = toolbarParent.findViewById<FeedLoadingHeader>(R.id.refresh_header_material)!!
        slidingTabLayout = toolbarParent.findViewById<SlidingTabLayout>(R.id.sliding_tab_view)!!
        viewPager = toolbarParent.findViewById<ViewPager>(R.id.module_topic_viewpager)!!
        titleText = toolbarParent.findViewById<TextView>(R.id.user_head_tv_title)!!
        moreButton = toolbarParent.findViewById<ImageView>(R.id.btn_more)!!

        clickListener = UserClickHandler(this@UserFragment)

        backButton?.setOnClickListener(this@UserFragment.clickListener)
        faceImage?.setOnClickListener(this@UserFragment.clickListener)
        zoomImageView?.setOnClickListener(this@UserFragment.clickListener)
        followLayout?.setOnClickListener(this@UserFragment.clickListener)
        unfollowLayout?.setOnClickListener(this@UserFragment.clickListener)
        changeProfileView?.setOnClickListener(this@UserFragment.clickListener)
        settingIcon?.setOnClickListener(this@UserFragment.clickListener)
        messageIcon?.setOnClickListener(this@UserFragment.clickListener)
        personFollowLayout?.setOnClickListener(this@UserFragment.clickListener)
        personFavoriteLayout?.setOnClickListener(this@UserFragment.clickListener)
        personFansLayout?.setOnClickListener(this@UserFragment.clickListener)
        toolbarParent.findViewById<ImageView>(R.id.publish_blank)?.setOnClickListener(this@UserFragment.clickListener)
        tipsView?.setOnClickListener(this@UserFragment.clickListener)
        // INVISIBLE rather than GONE keeps the back button's space, so the title layout stays the
        // same outside UserActivity.
        if (activity is UserActivity) {
            backButton?.visibility = View.VISIBLE
        } else {
            backButton?.visibility = View.INVISIBLE
        }
    }

    fun getPageName(): String = "profile"

    fun getPageType(): String = "user_published"

    /**
     * Builds the event JSON from the caller's params plus cached log data, first this fragment's
     * entry and otherwise the activity's. Some types are filtered or ignored, and JSON errors are
     * caught and printed.
     */
    fun trackEvent(type: String, params: JSONObject?) {

        val logData: LogDataWrapper? = LogDataCache.getLogData(this@UserFragment)
            ?: LogDataCache.getLogData(this@UserFragment.activity!!)
        val json: JSONObject = params ?: JSONObject()
        try {
            json.put("log_pb", logPb)
            json.put("scene_name", LogDataCache.getSource())
            // Without cached log data the source fields default to "feed".
            json.put("from_page", logData?.from_page ?: "feed")
            json.put("from_page_type", logData?.from_page_type ?: "feed")
            json.put("page", logData?.page)
            // A page_type from the caller, as onPageSelected passes, is kept here; the two follow
            // events overwrite it below.
            if (!json.has("page_type")) {
                json.put("page_type", logData?.page_type)
            }
            when (type) {
                "user_follow_cancel" -> {
                    json.put("page_type", logData?.page_type)
                    json.put("author_id", this@UserFragment.userId)
                    json.put("user_level", userLevel)
                    EventTracker.getInstance().onEvent("user_follow_cancel", json)
                }
                "user_follow" -> {
                    json.put("page_type", logData?.page_type)
                    json.put("author_id", this@UserFragment.userId)
                    json.put("user_level", userLevel)
                    EventTracker.getInstance().onEvent("user_follow", json)
                }
                "stay_tab" -> {
                    // Skipped before the first resume; also skipped on other users' pages, where
                    // stay_profile is used instead.
                    if (this@UserFragment.lastResumeTime < 0) {
                        return
                    }
                    if (this@UserFragment.userId != PersonService.INSTANCHE.getMyUserId()) {
                        return
                    }

                    // Duration since the last resume or tab switch; a resume at 10,000 ms and a
                    // call at 25,000 ms gives 15000.
                    json.put(
                        "stay_time",
                        System.currentTimeMillis() - this@UserFragment.lastResumeTime
                    )
                    json.put("bottom_tab", "myself")
                    json.put("top_tab", "")
                    EventTracker.getInstance().onEvent("stay_tab", json)
                }
                "stay_profile" -> {
                    if (this@UserFragment.userId == PersonService.INSTANCHE.getMyUserId()) {
                        return
                    }
                    json.put(
                        "stay_time",
                        System.currentTimeMillis() - this@UserFragment.lastResumeTime
                    )
                    json.put("author_id", this@UserFragment.userId)
                    json.put("user_level", this@UserFragment.userLevel)
                    // Any entry position of 0 or more is reported as "user_discovery".
                    if (this@UserFragment.tabPosition >= 0) {
                        json.put(
                            "position",
                            "user_discovery"
                        )
                    }
                    EventTracker.getInstance().onEvent("stay_profile", json)
                }
                "enter_profile" -> {
                    if (this@UserFragment.userId == PersonService.INSTANCHE.getMyUserId()) {
                        return
                    }
                    json.put("author_id", this@UserFragment.userId)
                    json.put("user_level", this@UserFragment.userLevel)
                    if (this@UserFragment.tabPosition >= 0) {
                        json.put(
                            "position",
                            "user_discovery"
                        )
                    }
                    EventTracker.getInstance().onEvent("enter_profile", json)
                }
                else -> {
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * INVISIBLE keeps the button area's size when switching between follow, unfollow and edit. A
     * null is_following counts as not following.
     */
    fun updateFollowButtons() {
        if (isSelf) {
            followLayout?.visibility = View.INVISIBLE
            unfollowLayout?.visibility = View.INVISIBLE
            changeProfileView?.visibility = View.VISIBLE
        } else {
            changeProfileView?.visibility = View.INVISIBLE

            if (user != null && user!!.is_following == true) {
                followLayout?.visibility = View.INVISIBLE
                unfollowLayout?.visibility = View.VISIBLE
            } else {
                followLayout?.visibility = View.VISIBLE
                unfollowLayout?.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Runs only on the own page. The settings badge hides when the stored shown version is at
     * least the tip version and no feedback badge is pending; stored 118 against tip 120 keeps it
     * visible.
     */
    fun updateRedBadges() {
        if (!isSelf) {
            return
        }
        // Mode 0 is Context.MODE_PRIVATE.
        val sharedPreferences = activity!!.getSharedPreferences("update_info", 0)
        val tipCode = sharedPreferences.getInt("tip_version_code", 0)
        val isAppVersionCodeBadgeShow = SettingService_Proxy.INSTANCE.getValue(
            SettingsKeys.appVersionSettingBadgeShown,
            0
        ) >= tipCode

        if ((isAppVersionCodeBadgeShow && !SettingService_Proxy.INSTANCE.getValue(
                SettingsKeys.showFeedbackRedBadge,
                false
            ))
        ) {
            settingBadge?.visibility = View.INVISIBLE
        } else {
            settingBadge?.visibility = View.VISIBLE
        }

        val showMsg = SettingService_Proxy.INSTANCE.getValue(SettingsKeys.showMsgRedBadge, false)
        messageBadge?.visibility = if (showMsg) View.VISIBLE else View.INVISIBLE
        val showChangeProfile =
            SettingService_Proxy.INSTANCE.getValue(SettingsKeys.showProfileRedBadge, false)
        changeProfileBadge?.visibility = if (showChangeProfile) View.VISIBLE else View.INVISIBLE

    }

    //更新性别
    fun updateGender(gender: Int?) {
        // Also passes gender to both child pages, which must already exist; a null gender skips
        // them.
        if (gender != null) {
            (essenceFragment as TimelineFragment)?.setGenderIndex(gender)
            (latestFragment as UserArticleFragment)?.setGenderIndex(gender)
        }
        if (gender == GENDER_MALE) {
            genderView?.setImageResource(R.drawable.gender_male)
            genderView?.visibility = View.VISIBLE
        } else if (gender == GENDER_FEMALE) {
            genderView?.setImageResource(R.drawable.gender_female)
            genderView?.visibility = View.VISIBLE
        } else {
            genderView?.visibility = View.INVISIBLE
        }
    }

    /**
     * A null field in the event leaves that badge unchanged, so an event can update just one
     * badge.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBadgeChangeEvent(event: BadgeChangeEvent) {
        if (isSelf) {
            event.data.changeProfile?.let {
                changeProfileBadge?.visibility = if (it) View.VISIBLE else View.INVISIBLE
            }
            event.data.settings?.let {
                settingBadge?.visibility = if (it) View.VISIBLE else View.INVISIBLE
            }
            event.data.msg?.let {
                messageBadge?.visibility = if (it) View.VISIBLE else View.INVISIBLE
            }
        }
    }

    /**
     * Only an edit to the account shown on the own page forces a reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: AccountModifyEvent) {
        Logger2.tag(LOG_TAG).info("onMessageEvent AccountModifyEvent event.userIdL:" + event.userId)
        if (event.userId > 0 && isSelf && event.userId == userId) {
            refreshData(true)
        }
    }

    /**
     * A positive id on the own page switches to that account: the observer moves to the new
     * LiveData, the child pages get the new id, and a forced refresh follows. Any other id is
     * treated as sign-out.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: AccountChangeEvent) {

        Logger2.tag(LOG_TAG).info("onMessageEvent AccountChangeEvent event.userIdL:" + event.userId)
        if (event.userId > 0) {
            if (isSelf) {
                myUserId = event.userId
                userId = event.userId
                userObserver?.let { userViewModel?.getUserLiveData(userId, true)?.observe(this, it) }
                (essenceFragment as TimelineFragment).setUserId(userId)
                (latestFragment as UserArticleFragment).setUserId(userId)
                refreshData(true)
            }
        } else {
            if (isSelf) {
                // The observer is removed from the LiveData of the old id before the ids are
                // cleared; reversed, the lookup would use 0.
                userObserver?.let { userViewModel?.getUserLiveData(userId, false)?.removeObserver(it) }
                myUserId = 0L
                userId = 0L
                // Clears the cached lists of both pages so the signed-out profile shows nothing
                // from the old account.
                FeedListManager.clearListCache((essenceFragment as TimelineFragment).getListKey())
                FeedListManager.clearListCache((latestFragment as UserArticleFragment).getListKey())
                resetViews()
            }
        }

    }

    /**
     * Comment, collection, publish and topic-follow events reload only the own page, and through
     * the non-forced path.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCommentSuccessActionEvent(event: CommentSuccessActionEvent) {
        if (isSelf == false) {
            return
        }
        Logger2.tag(LOG_TAG).info("onMessageEvent onItemDetailChanged")
        refreshAfterEvent()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onItemFavourChanged(event: ExtenGoodChangeEvent) {
        if (isSelf == false) {
            return
        }
        Logger2.tag(LOG_TAG).info("onMessageEvent onItemFavourChanged")
        refreshAfterEvent()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: PublishStatusEvent) {
        if (isSelf == false) {
            return
        }
        Logger2.tag(LOG_TAG).info("onMessageEvent PublishStatusEvent")
        // Only status code 0 triggers a reload; other publish statuses are ignored.
        if (event.statusCode == 0) {
            refreshAfterEvent()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTopicFollowSuccessEvent(event: TopicFollowSuccessEvent) {
        if (isSelf == false) {
            return
        }
        Logger2.tag(LOG_TAG).info("onMessageEvent onTopicFollowSuccessEvent")
        refreshAfterEvent()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onItemDetailChanged(event: FeedItemChangedEvent) {
        if (isSelf == false) {
            return
        }

        // Action types 2, 3 and 16 reload at once. For 0, cell types 1 and 13 reload only when the
        // item's author is not this page's user; other action and cell types change nothing.
        when (event.actionType) {
            2, 3, 16 -> refreshAfterEvent()
            0 -> {
                // only refresh when the changed item was not written by this page's user
                when (event.data.cell_type.toInt()) {
                    1 -> {
                        event.data.item?.author?.let { author ->
                            if (author.id != userId) refreshAfterEvent()
                        }
                    }
                    13 -> {
                        event.data.community_cell?.community_item?.author?.let { author ->
                            if (author.id != userId) refreshAfterEvent()
                        }
                    }
                }
            }
            else -> return
        }
    }

    /**
     * After a non-cancelled login result, the click handler's dialog, if any, continues by opening
     * the avatar.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == requestCodeLogin) {
            if (resultCode == Activity.RESULT_CANCELED) {
                return
            }
            clickListener?.let {
                it.dialog?.let {
                    it.resultHolder?.openAvatar()
                }
            }
        }
    }

    override fun onEnterFullScreen() {

    }

    override fun onExitFullScreen() {

    }

    /**
     * Looks the view up on each call and does nothing if it is missing; hiding uses GONE so it
     * takes no space.
     */
    fun setPublishBlankVisible(isVisible: Boolean) {
        val publishView = this@UserFragment.view?.findViewById<ImageView>(R.id.publish_blank)
        publishView?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    companion object
}
