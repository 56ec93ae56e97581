/*
 * Opens a screen that shows a title bar with a back button, adds a TopicNewestFragment feed into a
 * container, and logs one entry event. Launch data travels through the intent: start() puts a
 * LogDataWrapper under "intent_mob_constant", onCreate caches it in LogDataCache for this
 * activity, and reportEnterPage reads it back from that cache. Because of this, the cache write in
 * onCreate must come before the report.
 */
package com.wellavio.android.module.topic.view.newest

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.wellavio.android.common.callback.EventTracker
import com.wellavio.android.common.callback.LogDataCache
import com.wellavio.android.common.ui.BaseActivity
import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.FeedHost
import com.wellavio.android.moblog.LogDataWrapper
import com.wellavio.android.module_topic.R

import org.json.JSONObject

class TopicNewestActivity : BaseActivity(), FeedHost {

    /**
     * Returns null until initFragment has added a fragment. It stays null if the factory returned
     * null.
     */
    override fun getFragment(): Fragment? {
        return feedFragment
    }

    override fun provideRootView(): Rect {
        return Rect(0, 0, 0, 0)
    }

    override fun getLayoutId(): Int {
        return R.layout.topic_activity_newest
    }

    override fun onEnterFullScreen() {
    }

    override fun onExitFullScreen() {
    }

    private var feedFragment: BaseFeedFragment? = null

    companion object {

        /**
         * The caller's pageType and fromPageType are sent with two fixed "topic_collecting"
         * strings. onCreate reads the wrapper using the same extra key, so the key must match in
         * both places.
         */
        fun start(fromActivity: Activity, pageType: String, fromPageType: String) {
            val intent = Intent(fromActivity, TopicNewestActivity::class.java)
            intent.putExtra("intent_mob_constant", LogDataWrapper(
                    "topic_collecting",
                    pageType,
                    "topic_collecting",
                    fromPageType
            ))
            fromActivity.startActivity(intent)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Launching without start() leaves the extra absent, so nothing is cached here.
        val logData = intent?.getParcelableExtra<LogDataWrapper>("intent_mob_constant")
        if (logData != null) LogDataCache.putLogData(this, logData)

        // Title and fragment are set up before the report, and the cache write above comes first
        // so reportEnterPage can find the data.
        initTitleBar()
        initFragment()
        reportEnterPage()
    }

    private fun initFragment() {
        // The factory result is nullable. On null, no transaction runs and feedFragment keeps its
        // null value.
        val fragment = BaseFeedFragment.FACTORY.newInstance(TopicNewestFragment::class.java, 0)
        if (fragment != null) {
            supportFragmentManager
                    .beginTransaction()
                    .add(R.id.fl_topic_newest_container, fragment)
                    .commit()
            // commit() is asynchronous, so the fragment may not be attached yet when this field is
            // set.
            feedFragment = fragment
        }
    }

    private fun initTitleBar() {
        // Each view is looked up as nullable, so a layout without it skips that step.
        val tvTitle: TextView? = findViewById(R.id.tv_title)
        tvTitle?.apply {
            visibility = View.VISIBLE
            text = resources.getString(R.string.topic_newest_title)
        }
        val ivBack: ImageView? = findViewById(R.id.iv_back)
        ivBack?.apply {
            visibility = View.VISIBLE
            setOnClickListener {
                finish()
            }
        }
        val divider: View? = findViewById(R.id.v_title_bar_divider)
        divider?.apply {
            visibility = View.VISIBLE
        }
    }

    /**
     * An event is sent only when cached log data exists. Any exception from building the JSON or
     * from the tracker is caught and printed, so opening the page is not interrupted.
     */
    private fun reportEnterPage() {
        try {
            val param = JSONObject()
            val logData = LogDataCache.getLogData(this)
            if (logData != null) {
                param.put("page", logData.page)
                param.put("page_type", logData.page_type)
                param.put("from_page", logData.from_page)
                param.put("from_page_type", logData.from_page_type)
                // scene_name comes from the cache's source, not from the wrapper.
                param.put("scene_name", LogDataCache.getSource())
                EventTracker.getInstance().onEvent("enter_topic_collecting", param)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
