/*
 * Shows one user's published feed on the "user_published" channel, using UserFeedPresenter and
 * UserFeedAdapter through the BaseFeedFragment hooks. createPresenter keeps the presenter so that
 * initViews can later give it the resolved user id; that id falls back to the signed-in user's id,
 * and the host activity is finished when neither id is positive. Visibility reported by
 * setUserVisibleHint and the lifecycle callbacks drives the video controller flag, the holders'
 * show and hide calls and a visibility timestamp. Full-screen video hides the host fragment's app
 * bar and detaches the pager's scrolling behavior, and exitFullScreen restores both.
 */
package com.wellavio.android.module.person.view.user.v2.article

import android.content.Context
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.design.widget.CoordinatorLayout
import android.support.v7.widget.RecyclerView
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import logging.core.Logger2
import com.wellavio.android.common.callback.LogDataCache
import com.wellavio.android.common.ui.ClipSupportFrameLayout
import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.FeedAdapter
import com.wellavio.android.life.basefeed.FeedItemOperations
import com.wellavio.android.life.basefeed.IProvideFragment
import com.wellavio.android.life.basefeed.view.LeftSpacingDecoration
import com.wellavio.android.moblog.LogDataWrapper
import com.wellavio.android.model.ModelResult
import com.wellavio.android.model.event.PublishStatusEvent
import com.wellavio.android.module.person.PersonService
import com.wellavio.android.module.person.R
import com.wellavio.android.module.person.view.user.UserFeedAdapter
import com.wellavio.android.module.person.view.user.UserFeedPresenter
import com.wellavio.android.module.person.view.user.v2.UserActivity
import com.wellavio.android.module.person.view.user.v2.user.profile.UserFragment
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UserArticleFragment : BaseFeedFragment() {

    companion object {
        private const val KEY_POSITION = "key_position"
        private const val USER_ID = "userId"
    }

    override fun createItemDecoration(context: Context): RecyclerView.ItemDecoration {
        return createDecoration(context)
    }

    fun onInitFinished() {
        // NOP
    }

    override fun getChannelType(): String {
        return "user_published"
    }

    /**
     * This is set only in initViews and is read by getPageName, getEmptyHint, updateEmptyState and
     * updatePublishBlankVisible.
     */
    var isMySelf = false
        private set
    private var myUserId = 0L
    private var userId = 0L
    /**
     * The value must be 0, 1 or 2, because getEmptyHint uses it to index the three-entry
     * genderStringIds array.
     */
    private var genderIndex = 0

    fun setGenderIndex(index: Int) {
        genderIndex = index
    }

    private var userFeedPresenter: UserFeedPresenter? = null
    private var loaded: Boolean = false

    override fun isLoadMoreEnabled(): Boolean {
        return loaded
    }

    private val tag = "ArticleFragment"
    private val genderStringIds = intArrayOf(R.string.person_gender_unknown, R.string.person_gender_him, R.string.person_gender_her)

    fun createDecoration(context: Context): LeftSpacingDecoration {
        return LeftSpacingDecoration(1, 10f, 10f, 10f,
            context.resources.getColor(R.color.feed_bg_color))
    }

    /**
     * The pager's behavior is cleared so it no longer scrolls together with the app bar, then the
     * app bar is hidden, all before the base class enters full screen.
     */
    override fun enterFullScreen() {
        ((activity as? IProvideFragment)?.fragment?.view?.findViewById<FrameLayout>(R.id.fl_pager)?.layoutParams as CoordinatorLayout.LayoutParams).behavior = null
        ((activity as? IProvideFragment)?.fragment?.view?.findViewById<FrameLayout>(R.id.fl_pager))?.requestLayout()
        ((activity as? IProvideFragment)?.fragment?.view?.findViewById<AppBarLayout>(R.id.module_topic_appbarlayout))?.visibility = View.GONE
        super.enterFullScreen()
    }

    /**
     * This mirrors enterFullScreen: it reattaches ScrollingViewBehavior, relayouts the pager and
     * shows the app bar again, then lets the base class exit.
     */
    override fun exitFullScreen() {

        ((activity as? IProvideFragment)?.fragment?.view?.findViewById<FrameLayout>(R.id.fl_pager)?.layoutParams as CoordinatorLayout.LayoutParams).behavior =
            AppBarLayout.ScrollingViewBehavior()
        ((activity as? IProvideFragment)?.fragment?.view?.findViewById<FrameLayout>(R.id.fl_pager))?.requestLayout()
        ((activity as? IProvideFragment)?.fragment?.view?.findViewById<AppBarLayout>(R.id.module_topic_appbarlayout))?.visibility = View.VISIBLE
        super.exitFullScreen()
    }


    override fun autoRefresh() {
        requestRefresh()
    }

    /**
     * The feedType argument is ignored. The presenter is built with 1 and kept in
     * userFeedPresenter so that initViews and setUserId can set its user id later.
     */
    override fun createPresenter(feedType: Int): FeedItemOperations.FeedActionHandler {
        userFeedPresenter = UserFeedPresenter(1)
        return userFeedPresenter as UserFeedPresenter
    }

    override fun createAdapter(): FeedAdapter {
        return UserFeedAdapter(this, presenter)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        setRootView(inflater.inflate(R.layout.fragment_article, container, false))
        return getRootView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        presenter.loadData()
        setLoadFromNet(true)
        // Log data is derived only when none is cached for this fragment. For example, under
        // UserActivity with from_page "x" it becomes ("profile", "x", "user_published",
        // from_page_type); under any other activity the first value is "myself".
        if (LogDataCache.getLogData(this) == null) {
            LogDataCache.getLogData(activity!!)?.let {
                LogDataCache.putLogData(this, LogDataWrapper(
                    if (activity is UserActivity) "profile" else "myself", it.from_page,
                    "user_published", it.from_page_type))
            }
        }
        // statusPosition is overwritten only when the argument exists; otherwise it keeps -1.
        if (arguments?.containsKey(KEY_POSITION) == true) {
            statusPosition = arguments?.getInt(KEY_POSITION, -1) ?: -1
        }
    }

    override fun initViews() {
        arguments?.let {
            userId = it.getLong(USER_ID, 0L)
        }
        // Example: with an argument userId of 0 and a signed-in id of 42, the feed shows user 42
        // and isMySelf becomes true. If both ids are 0, the code logs a warning and finishes the
        // activity.
        myUserId = PersonService.INSTANCHE.getMyUserId()
        if (userId <= 0) {
            userId = myUserId
        }
        if (userId <= 0) {
            Logger2.tag(tag).warn("userId is null")
            activity!!.finish()
            return
        }
        isMySelf = userId == myUserId
        userFeedPresenter?.setUserId(userId)
        // The feed type is the user id narrowed with toInt, which keeps only the low 32 bits of
        // the Long.
        userFeedPresenter?.setFeedType(userId.toInt())

        Logger2.tag(tag).info("show userId $userId")
        // The base initViews runs only after the presenter has its user id and feed type.
        super.initViews()
        onInitFinished()
        disableRefreshing()
        userFeedPresenter?.clearTimeMap()
    }

    /**
     * Both ids are set to the same value here, but isMySelf is not recomputed; it keeps whatever
     * initViews last set.
     */
    fun setUserId(userId: Long) {
        this.myUserId = userId
        this.userId = userId
        userFeedPresenter?.setUserId(userId)
        userFeedPresenter?.setFeedType(userId.toInt())
    }

    override fun getVideoHolder(): ClipSupportFrameLayout? {
        return getRootView()?.findViewById<ClipSupportFrameLayout>(R.id.feed_video_holder)
    }

    private var userVisible = false

    /**
     * Going from visible to hidden turns the video flag off. Every other transition stamps
     * visibleSince, and becoming visible also turns the flag on.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        Logger2.tag(tag).debug("setUserVisibleHint $isVisibleToUser")
        if (userVisible && !isVisibleToUser) {
            getVideoController()?.setFlag(false)
        } else {
            if (isVisibleToUser) {
                getVideoController()?.setFlag(true)
            }
            visibleSince = System.currentTimeMillis()
        }
        userVisible = isVisibleToUser
        updatePublishBlankVisible()
    }

    private var visibleSince = -1L
    private var statusPosition = -1

    override fun onResume() {
        super.onResume()

        // The timestamp is renewed only while visible, but every visible holder gets onShow
        // regardless.
        if (userVisible) {
            visibleSince = System.currentTimeMillis()
        }

        for (holder in getVisibleViewHolders()) {
            holder.onShow()
        }
    }

    override fun onPause() {
        super.onPause()

        if (userVisible) {
            for (holder in getVisibleViewHolders()) {
                holder.onHide()
            }
        }
    }


    fun refresh() {
        userFeedPresenter?.clearTimeMap()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: PublishStatusEvent) {
        // Only a publish event that carries a draft and has status code 0 clears the presenter's
        // time map and reloads through onVisible.
        if (event.draft != null && event.statusCode == 0) {
            userFeedPresenter?.clearTimeMap()
            userFeedPresenter?.onVisible()
        }
    }

    /**
     * Events are reported under the same name as the page, so "myself" or "profile".
     */
    override fun getEventName(): String = getPageName()

    override fun getPageName(): String {
        return if (isMySelf) "myself" else "profile"
    }

    override fun updateEmptyState(data: Any?, isEmpty: Boolean, result: ModelResult<*>?) {
        // Only one's own feed outside UserActivity gets flag 6 switched off
        (data as? SparseArray<Any>)?.run {
            if (isMySelf && activity !is UserActivity) this else null
        }?.put(6, false)
        super.updateEmptyState(data, isEmpty, result)
        updatePublishBlankVisible()
    }

    /**
     * The publish blank is shown when the adapter has no items. This applies only to one's own
     * visible feed hosted by a UserFragment outside UserActivity.
     */
    private fun updatePublishBlankVisible() {
        ((activity as? IProvideFragment)?.fragment as? UserFragment)?.takeIf {
            !(activity is UserActivity) && isMySelf && userVisible
        }?.setPublishBlankVisible(adapter.itemCount == 0)
    }

    override fun getEmptyHint(): String {
        return if (isMySelf) {
            resources.getString(R.string.person_article_empty)
        } else {
            // This local function shadows Fragment.getString and fills the custom empty text with
            // a gender word; for example, genderIndex 2 inserts person_gender_her.
            fun getString(id: Int): String = String.format(
                resources.getString(R.string.person_article_empty_custom),
                resources.getString(id))

            getString(genderStringIds[genderIndex])
        }
    }

    override fun isSwipeEnabled(): Boolean {
        return false
    }
}
