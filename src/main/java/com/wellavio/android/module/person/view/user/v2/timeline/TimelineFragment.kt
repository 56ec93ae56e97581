/*
 * Shows one user's timeline as a feed page, using a TimelinePresenter and a TimelineAdapter.
 * createPresenter keeps the presenter it returns, so initViews and setUserId can later give it the
 * user id and page type. onActivityCreated first asks it for cached data and then turns on network
 * loading. The user id comes from the arguments or falls back to the signed-in user, and whether
 * the two match decides the page name, the empty hint and whether a hosting UserFragment's publish
 * placeholder is shown. Visibility changes and resume or pause pass show and hide on to the row
 * holders on screen.
 */
package com.wellavio.android.module.person.view.user.v2.timeline

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.wellavio.android.common.callback.LogDataCache
import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.FeedAdapter
import com.wellavio.android.life.basefeed.FeedItemOperations
import com.wellavio.android.life.basefeed.IProvideFragment
import com.wellavio.android.life.basefeed.view.LeftSpacingDecoration
import com.wellavio.android.moblog.LogDataWrapper
import com.wellavio.android.model.ModelResult
import com.wellavio.android.module.person.PersonService
import com.wellavio.android.module.person.R
import com.wellavio.android.module.person.view.user.v2.UserActivity
import com.wellavio.android.module.person.view.user.v2.user.profile.UserFragment

import b.a.a_2

class TimelineFragment : BaseFeedFragment() {

    override fun createItemDecoration(context: Context): RecyclerView.ItemDecoration {
        return createTimelineDecoration(context)
    }

    private val tag = "TimelineFragment"
    private var visibleToUser = false


    /**
     * Signed-in user's id; initViews compares it with userId to set isMyself.
     */
    private var myUserId: Long = 0
    private var userId: Long = 0

    /**
     * Index into genderStrings, so it must be 0, 1 or 2; any other value makes getEmptyHint throw
     * ArrayIndexOutOfBoundsException.
     */
    private var genderIndex = 0

    private var isMyself = false;

    private var timelinePresenter: TimelinePresenter? = null


    /**
     * Starts false and is not assigned in this class, so isLoadMoreEnabled returns false.
     */
    private var flag: Boolean = false

    private val genderStrings = intArrayOf(R.string.person_gender_unknown, R.string.person_gender_him, R.string.person_gender_her)

    /**
     * Millisecond time when the page last became visible or resumed while visible; -1 before
     * either happens.
     */
    private var visibleStartTime = -1L

    /**
     * Value of the "key_position" argument, or -1 when it is absent.
     */
    private var position: Int = -1

    fun setGenderIndex(genderIndex: Int) {
        this.genderIndex = genderIndex
    }

    override fun isSwipeEnabled() = false

    override fun enterFullScreen() {

    }

    override fun exitFullScreen() {
    }

    override fun isLoadMoreEnabled(): Boolean {
        return flag
    }

    fun onViewsInitialized() {

    }

    override fun getPageName(): String = if (isMyself) "myself" else "profile"
    override fun getChannelType(): String = "user_update"
    override fun getEventName(): String = getPageName()

    fun createTimelineDecoration(context: Context): LeftSpacingDecoration {
        return LeftSpacingDecoration(1, 20f, 0f, 0f, context.resources.getColor(R.color.transparent))
    }

    override fun autoRefresh() {
        requestRefresh()
    }

    /**
     * Ignores type and always builds a TimelinePresenter with page type 1. The stored reference
     * lets initViews set the real user id and page type later.
     */
    override fun createPresenter(type: Int): FeedItemOperations.FeedActionHandler {
        timelinePresenter =  TimelinePresenter(1)
        return timelinePresenter!!
    }

    override fun createAdapter(): FeedAdapter {
        return TimelineAdapter(this, presenter)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_timeline, container, false)
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Starts with the cached list, which the presenter reports as a refresh result;
        // setLoadFromNet then enables network loading.
        presenter.loadData()

        setLoadFromNet(true)

        // Only when this fragment has no log data of its own, it copies the activity's. The new
        // LogDataWrapper takes "profile" inside UserActivity or "myself" elsewhere, the activity's
        // from_page, "user_update" and its from_page_type. Nothing is stored if the activity has
        // none either.
        if (LogDataCache.getLogData(this) == null) {
            val lastLog = LogDataCache.getLogData(activity!!)
            if (lastLog != null) {
                LogDataCache.putLogData(
                    this,
                    LogDataWrapper(
                        if (activity is UserActivity) "profile" else "myself",
                        lastLog.from_page,
                        "user_update",
                        lastLog.from_page_type
                    )
                )
            }

        }

        val bundle = arguments
        if (bundle != null && bundle.containsKey("key_position"))
            position = bundle.getInt("key_position", -1)


    }

    /**
     * The user id resolves in order: the "userId" argument, then the signed-in id when the
     * argument is missing or not positive. If both are not positive, the activity is finished and
     * the base views are never set up. Example: no argument and signed-in id 42 give userId 42 and
     * isMyself true.
     */
    override fun initViews() {

        val bundle = arguments
        if (bundle != null) {
            userId = bundle.getLong("userId", 0)
        }
        myUserId = PersonService.INSTANCHE.getMyUserId();
        if (userId <= 0) {
            userId = myUserId
        }

        if (userId <= 0) {
            a_2.a(tag).d("userId is null")
            activity!!.finish()
            return
        }

        isMyself = userId == myUserId
        timelinePresenter?.setUserId(userId)
        // The page type is the user id cut down to Int. Ids above Int.MAX_VALUE wrap around.
        timelinePresenter?.setPageType(userId.toInt())
        a_2.a(tag).c("show userId $userId")

        super.initViews()
        onViewsInitialized()
        disableRefreshing()
    }

    /**
     * Uses one id for both the signed-in and the viewed user and does not recompute isMyself. A
     * presenter that already exists gets the id and its Int page type.
     */
    fun setUserId(tmpUserId: Long) {
        myUserId = tmpUserId
        userId = tmpUserId
        timelinePresenter?.setUserId(tmpUserId)
        timelinePresenter?.setPageType(tmpUserId.toInt())
    }

    /**
     * visibleStartTime is stamped on every call except a change from visible to hidden, so it
     * keeps the start of the latest visible period.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        a_2.a(tag).b("setUserVisibleHint $isVisibleToUser")
        if (!visibleToUser || isVisibleToUser) {
            visibleStartTime = System.currentTimeMillis()
        }
        visibleToUser = isVisibleToUser
        updateEmptyView()
    }

    override fun onResume() {
        super.onResume()
        if (visibleToUser) {
            visibleStartTime = System.currentTimeMillis()
        }
        // Holders on screen are shown on resume and hidden on pause, whatever visibleToUser is.
        for (holder in this.getVisibleViewHolders()) {
            holder.onShow()
        }
    }

    override fun onPause() {
        super.onPause()
        val wasVisible = visibleToUser
        for (holder in this.getVisibleViewHolders()) {
            holder.onHide()
        }
    }


    override fun updateEmptyState(point: Any?, isLoadMore: Boolean, message: ModelResult<*>?) {

        // False is written under key 6 only when point is a SparseArray, the page is the user's
        // own and the host is not a UserActivity. This happens before the base class handles
        // point.
        val sparseArray: SparseArray<Any>? = (point as? SparseArray<Any>)?.takeIf { isMyself && activity !is UserActivity }
        sparseArray?.put(6, false)
        super.updateEmptyState(point, isLoadMore, message)
        updateEmptyView()
    }

    /**
     * Sets the hosting UserFragment's publish placeholder visible exactly when the adapter has no
     * items. It acts only if the activity provides that fragment, is not a UserActivity, the page
     * is the user's own and it is visible; otherwise nothing changes.
     */
    private fun updateEmptyView() {
        ((activity as? IProvideFragment)?.fragment as? UserFragment)?.takeIf { activity !is UserActivity && isMyself && visibleToUser }
                ?.setPublishBlankVisible(adapter.itemCount == 0)
    }

    /**
     * The user's own page uses the fixed empty text. For others, genderIndex 2, for example, fills
     * the custom template with the person_gender_her string.
     */
    override fun getEmptyHint(): String {
        return if (isMyself) resources.getString(R.string.person_timeline_empty)
        else String.format(resources.getString(R.string.person_timeline_empty_custom), resources.getString(genderStrings[genderIndex]))
    }


}
