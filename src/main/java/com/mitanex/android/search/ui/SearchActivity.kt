/*
 * Runs the search screen: one container holds a history fragment and a result fragment, and the
 * activity switches between them by hiding and showing them rather than replacing them. Queries
 * come from the search bar (onSearch) or from history and trending taps (onItemClick). Both funnel
 * through updateKeyword and doSearch, which share keyword, searchId and mLastVisibleTime with the
 * analytics helpers. The presenter fills the hot tags and the placeholder hint, and JavaScript
 * bridge callbacks from the result page drive follow and subscribe notifications, title changes
 * and log forwarding. Stay time on results is measured from mLastVisibleTime and reported as
 * stay_search_result when the results are left.
 */
package com.mitanex.android.search.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.mitanex.android.search.R
import com.mitanex.android.search.HotSearchListener
import com.mitanex.android.search.presenter.SearchTrendingPresenter
import com.wellavio.android.auto.FeedDelegateService_Proxy
import com.wellavio.android.auto.FixedListServiceDelegate_Proxy
import com.wellavio.android.common.callback.EventTracker
import com.wellavio.android.common.callback.LogDataCache
import com.wellavio.android.common.ui.ToastManager
import com.wellavio.android.common.ui.slide.SlideActivity
import com.wellavio.android.common.utils.KeyboardUtils
import com.wellavio.android.model.event.TopicFollowSuccessEvent
import com.wellavio.android.model.thrift.search.SearchTrendingResponse
import com.wellavio.android.module.web.WebViewPreloader
import com.wellavio.android.module.web.jsmethod.ActionSyncMethod
import com.wellavio.android.module.web.jsmethod.AppLogMethod
import com.wellavio.android.module.web.jsmethod.PageSyncMethod
import com.wellavio.android.module.web.listener.LoginListenerHolder
import com.wellavio.android.moblog.LogDataWrapper
import logging.core.Logger2
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject
import java.util.UUID

class SearchActivity : SlideActivity(), HotSearchListener, SearchBarView.SearchListener,
        SearchHistoryView.ItemClickListener, ActionSyncMethod.JsSocialCallbacks,
        AppLogMethod.AppLogListener, PageSyncMethod.PageSyncListener {

    val TAG = "SearchActivity"
    internal val mPresenter : SearchTrendingPresenter by lazy { SearchTrendingPresenter(this) }
    /**
     * Both fragments are created lazily and kept for the activity's lifetime; initFragment adds
     * these same instances once and later code only hides or shows them, so the result page and
     * the history page keep their state across switches.
     */
    internal val mSearchHistoryFragment : SearchHistoryFragment by lazy { SearchHistoryFragment() }
    internal val mSearchResultFragment : SearchResultFragment by lazy { SearchResultFragment() }
    // true while the history page is shown on top of the search results
    internal var isStack: Boolean = false
    /**
     * Regenerated whenever the keyword changes. While it is still empty, no search has run, and
     * reportStayIfNeeded skips reporting.
     */
    private var searchId: String = ""
    private var keyword: String = ""
    var mCreatePageTime : Long = -1
    /**
     * Start of the current stretch of visible results; -1 until the first onResume. It is reset
     * when results are shown again, so each stay report measures from that point.
     */
    var mLastVisibleTime : Long = -1
    var mLogDataWrapper: LogDataWrapper? = null

    companion object {
        /**
         * The wrapper travels as a Parcelable extra that getPreviousPair reads back.
         * LogDataCache.setSource is called here, and buildCommonParams reads
         * LogDataCache.getSource() as scene_name.
         */
        fun start(activity: Activity, logDataWrapper: LogDataWrapper?) {
            val intent = Intent(activity, SearchActivity::class.java)
            intent.putExtra("intent_mob_constant", logDataWrapper)
            activity.startActivity(intent)
            LogDataCache.setSource("search")
        }
    }

    /**
     * getPreviousPair must run before releasePreviousActivity so that the enter_search event built
     * there already carries the page fields from mLogDataWrapper.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        mCreatePageTime = System.currentTimeMillis()
        super.onCreate(savedInstanceState)
        WebViewPreloader.preloadWebViewFor("SEARCH")
        getPreviousPair()
        findPreviousActivity()
        initFragment()
        initPresenter()
        releasePreviousActivity()
    }

    override fun getLayoutId() = R.layout.activity_search

    protected fun getPreviousPair() {
        // The as? cast turns a missing or differently typed extra into null; page and page_type
        // are then passed on as null.
        val logDataWrapper = intent.getParcelableExtra<Parcelable>("intent_mob_constant") as? LogDataWrapper
        mLogDataWrapper = LogDataWrapper("search", logDataWrapper?.page, "search", logDataWrapper?.page_type)
        mLogDataWrapper?.let { LogDataCache.putLogData(this, it) }
    }

    protected fun findPreviousActivity() {
        // Shows the back arrow and hides the title text; showTitle and showSearchBar later swap
        // the title and search bar when the web page asks.
        findViewById<View>(R.id.title_bar)!!.findViewById<ImageView>(R.id.iv_back)!!.visibility = View.VISIBLE
        findViewById<View>(R.id.title_bar)!!.findViewById<ImageView>(R.id.iv_back)!!.setOnClickListener { onBackPressed() }
        findViewById<View>(R.id.title_bar)!!.findViewById<TextView>(R.id.tv_title)!!.visibility = View.GONE
        findViewById<SearchBarView>(R.id.search_bar)!!.setSearchListener(this)
    }

    /**
     * History is shown first and results stay hidden until doSearch. commitAllowingStateLoss keeps
     * the commit from throwing if state was already saved.
     */
    fun initFragment() {
        supportFragmentManager.beginTransaction().let {
            it.add(R.id.fragment_container, mSearchResultFragment)
            it.add(R.id.fragment_container, mSearchHistoryFragment)
            it.hide(mSearchResultFragment)
            it.show(mSearchHistoryFragment)
            it.commitAllowingStateLoss()
        }
    }

    fun initPresenter() {
        mPresenter.setListener(this)
        mPresenter.loadHotSearch()
    }

    /**
     * Type codes: 0 typed input, 1 placeholder, 2 correlate; any other value still searches, with
     * an empty search_method. For 1 and 2 the bar text is set, because the word did not come from
     * typing. updateKeyword runs before trackClickSearch so the click event carries the new
     * keyword and searchId.
     */
    override fun onSearch(keyword: String, type: Long) {
        if (keyword.isNotEmpty()) {
            KeyboardUtils.hideKeyboard(this)
            updateKeyword(keyword)

            var method = ""
            if (type == 0L) {
                method = "inputs"
            } else if (type == 1L) {
                method = "placeholder"
                findViewById<SearchBarView>(R.id.search_bar)!!.setKeywordText(keyword)
            } else if (type == 2L) {
                method = "correlate"
                findViewById<SearchBarView>(R.id.search_bar)!!.setKeywordText(keyword)
            }
            trackClickSearch(method)
            doSearch()
        }
    }

    /**
     * Clearing returns to history without setting isStack, so Back from there will not restore the
     * results.
     */
    override fun onClearKeyword() {
        backToHistoryPage()
    }

    /**
     * Editing stacks history over the results (isStack = true), so Back brings the old results
     * back.
     */
    override fun onTextEdit() {
        continueToHistoryPage()
    }


    override fun onResume() {
        super.onResume()
        mLastVisibleTime = System.currentTimeMillis()
    }

    override fun onPause() {
        super.onPause()
        // Reports time since mLastVisibleTime; onResume resets that value, so a pause and resume
        // starts a fresh measurement.
        reportStayIfNeeded()
    }

    /**
     * A null or empty list or placeholder leaves the current hot tags or hint unchanged.
     */
    override fun onLoadHotSearchSuccess(response: SearchTrendingResponse) {
        if (response.top_trending?.isNotEmpty() == true) {
            mSearchHistoryFragment.showHotTags(response.top_trending)
        }
        if (response.placeholder?.isNotEmpty() == true) {
            findViewById<SearchBarView>(R.id.search_bar)!!.setHintText(response.placeholder)
        }
    }

    override fun onLoadHotSearchFail(reason: String) {
        ToastManager.showResId(this, R.string.network_available_error)
    }

    /**
     * Type 0 is history and 1 is trends; rank is passed to click_search. Unlike onSearch, the
     * keyboard is not hidden here.
     */
    override fun onItemClick(type: Long, keyWord: String, rank: Int) {
        if (keyWord.isNotEmpty()) {
            findViewById<SearchBarView>(R.id.search_bar)!!.setKeywordText(keyWord)
            updateKeyword(keyWord)
            var method = ""
            if (type == 0L) {
                method = "history"
            }else if (type == 1L) {
                method = "trends"
            }
            trackClickSearch(method, rank)
            doSearch()


        }
    }

    /**
     * Records the keyword in history, shows results if they are hidden, restarts the visible
     * timer, then hands keyword and searchId to the result fragment.
     */
    fun doSearch() {
        mSearchHistoryFragment.addKeyword(keyword)
        mSearchResultFragment.takeIf { it.isHidden }?.let {
            supportFragmentManager.beginTransaction().let {
                it.show(mSearchResultFragment)
                it.hide(mSearchHistoryFragment)
                isStack = false
                it.commitAllowingStateLoss()
            }
        }
        mLastVisibleTime = System.currentTimeMillis()
        mSearchResultFragment.setSearchParams(keyword, searchId)
    }

    /**
     * Three cases. If history was stacked over results by editing, Back re-shows the results and
     * restarts the timer. If results are visible, the web view first tries its own back step; only
     * when it cannot, history is shown and stay time is reported. Otherwise the activity handles
     * Back normally.
     */
    override fun onBackPressed() {
        Logger2.tag(TAG).d("onBackPressed() called with $mSearchResultFragment")
        if (isStack && mSearchHistoryFragment.isVisible) {
            supportFragmentManager.beginTransaction().let {
                it.hide(mSearchHistoryFragment)
                it.show(mSearchResultFragment)
                isStack = false
                mLastVisibleTime = System.currentTimeMillis()
                it.commit()
            }
        } else if (mSearchResultFragment.isVisible) {
            if (!mSearchResultFragment.goBackInWebView()) {
                supportFragmentManager.beginTransaction().let {
                    it.hide(mSearchResultFragment)
                    it.show(mSearchHistoryFragment)
                    isStack = false
                    mSearchHistoryFragment.clearHistory()
                    reportStayIfNeeded()
                    it.commit()
                }
            }
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Unlike continueToHistoryPage, this leaves isStack unchanged.
     */
    fun backToHistoryPage() {
        Logger2.tag(TAG).d("backToHistoryPage() called")
        if (mSearchResultFragment.isVisible) {
            supportFragmentManager.beginTransaction().let {
                it.hide(mSearchResultFragment)
                it.show(mSearchHistoryFragment)
                mSearchHistoryFragment.clearHistory()
                reportStayIfNeeded()
                it.commit()
            }
        }
    }

    fun continueToHistoryPage() {
        Logger2.tag(TAG).d("continueToHistoryPage() called")
        if (mSearchResultFragment.isVisible) {
            Logger2.tag(TAG).d("continueToHistoryPage() really called")
            supportFragmentManager.beginTransaction().let {
                isStack = true
                it.hide(mSearchResultFragment)
                it.show(mSearchHistoryFragment)
                mSearchHistoryFragment.clearHistory()
                reportStayIfNeeded()
                it.commit()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Logger2.tag(TAG).d("onActivityResult() called with: requestCode = [$requestCode], resultCode = [$resultCode], data = [$data]")
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 21 is treated as a login flow; any result other than RESULT_OK is reported
        // as not logged in.
        if (requestCode == 21) {
            val holder = LoginListenerHolder()
            if (resultCode == Activity.RESULT_OK) {
                holder.notifyLoginState(true)
            } else {
                holder.notifyLoginState(false)
            }
        }
    }

    override fun favourFromJsCallBack(data: JSONObject) {
        super<ActionSyncMethod.JsSocialCallbacks>.favourFromJsCallBack(data)
    }

    override fun followFromJsCallBack(data: JSONObject) {
        // Maps the page's action to the code passed to both services: 1 becomes 2, 2 becomes 3,
        // anything else stays 0.
        val toUserId = data.optString("to_user_id")
        var actionType = 0
        when(data.optInt("action")){
            1->{
                actionType = 2
            }
            2->{
                actionType = 3
            }
        }
        FeedDelegateService_Proxy.INSTANCE.notifyFollowChanged(java.lang.Long.parseLong(toUserId), actionType)
        FixedListServiceDelegate_Proxy.INSTANCE.notifyItemChanged(toUserId, actionType)
    }

    override fun subscribeFromJsCallBack(data: JSONObject) {
        // action 1 posts a success event with true; any other value posts false.
        val action = data.optInt("action")
        EventBus.getDefault().post(TopicFollowSuccessEvent(action == 1))
    }

    override fun showTitle(str: String) {
        findViewById<SearchBarView>(R.id.search_bar)!!.visibility = View.GONE
        findViewById<View>(R.id.title_bar)!!.findViewById<TextView>(R.id.tv_title)!!.visibility = View.VISIBLE
        findViewById<View>(R.id.title_bar)!!.findViewById<TextView>(R.id.tv_title)!!.text = str
    }

    override fun showSearchBar() {
        findViewById<SearchBarView>(R.id.search_bar)!!.visibility = View.VISIBLE
        findViewById<View>(R.id.title_bar)!!.findViewById<TextView>(R.id.tv_title)!!.visibility = View.GONE
    }

    /**
     * Updates page_type on the shared wrapper so later buildCommonParams calls send the new value.
     */
    override fun syncPageType(page_type: String) {
        mLogDataWrapper?.let {
            it.page_type = page_type
            LogDataCache.putLogData(this, it)
        }
    }

    /**
     * Stay time is reported before the fields change, so the report uses the previous searchId.
     * The new id is a random UUID with the current millisecond time appended. Repeating the same
     * word keeps the existing id.
     */
    private fun updateKeyword(word : String) {
        if (keyword != word) {
            reportStayIfNeeded()
            keyword = word
            searchId = UUID.randomUUID().toString() + System.currentTimeMillis()
        }
    }

    /**
     * optString gives "" for a missing eventName, and optJSONObject gives null for missing params.
     */
    override fun logDataFromJsCallBack(res: JSONObject) {
        val eventName = res.optString("eventName")
        val params = res.optJSONObject("params")
        EventTracker.getInstance().onEvent(eventName, params)
    }
    /**
     * Only sends the enter_search event with the common page fields.
     */
    private fun releasePreviousActivity(){
        val jsonObject = buildCommonParams(null)
        EventTracker.getInstance().onEvent("enter_search", jsonObject)
    }

    /**
     * rank defaults to 0 for bar searches; onItemClick passes the tapped position.
     */
    private fun trackClickSearch(method: String, rank: Int = 0){
        val jsonObject = buildCommonParams(null)
        try{
            jsonObject.put("key_words", keyword)
            jsonObject.put("search_id", searchId)
            jsonObject.put("search_method", method)
            jsonObject.put("search_rank", rank)
            EventTracker.getInstance().onEvent("click_search", jsonObject)
        } catch (e: JSONException){
            e.printStackTrace()
        }

    }

    private fun reportStayIfNeeded(){
        // Needs a started timer and a search already made. Spans of 100 ms or less are dropped:
        // with mLastVisibleTime at 1000, a report at 1050 (50 ms) is skipped, while one at 1500
        // sends 500.
        if(mLastVisibleTime >= 0 && !searchId.isNullOrEmpty()) {
            val stayTime = System.currentTimeMillis() - mLastVisibleTime
            if (stayTime > 100) {
                reportStayTime(stayTime)
            }
        }
    }

    private fun reportStayTime(stayTime: Long){
        val jsonObject = buildCommonParams(null)
        try{
            // from_page and from_page_type set by buildCommonParams are overwritten here with
            // "search".
            jsonObject.put("stay_time", stayTime)
            jsonObject.put("search_id", searchId)
            jsonObject.put("from_page", "search")
            jsonObject.put("from_page_type", "search")
            EventTracker.getInstance().onEvent("stay_search_result", jsonObject)
        } catch (e: JSONException){
            e.printStackTrace()
        }
    }

    /**
     * Fills either the given object or a new one. When mLogDataWrapper or a field is null,
     * org.json's put removes that key, so it is left out rather than sent as null.
     */
    private fun buildCommonParams(json : JSONObject?) : JSONObject{
        var jsonObject: JSONObject?

        jsonObject = json ?: JSONObject()

        try {
            jsonObject.put("from_page",mLogDataWrapper?.from_page)
            jsonObject.put("from_page_type",mLogDataWrapper?.from_page_type)
            jsonObject.put("page",mLogDataWrapper?.page)
            jsonObject.put("page_type",mLogDataWrapper?.page_type)
            jsonObject.put("scene_name",LogDataCache.getSource())
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return jsonObject
    }
}
