/*
 * Hosts the favourites list screen: a CollectionFragment created through BaseFeedFragment.FACTORY
 * is added into fl_container, and callers reach it through getFragment. Full-screen video
 * callbacks hide or show the title bar and adjust the root view's top margin. The back button
 * first asks the video service to leave full screen before the activity closes. On creation the
 * screen also sends an enter_favourite_list tracking event that names the settings page as its
 * origin.
 */
package com.wellavio.android.module.settings.collection

import android.graphics.Rect
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.wellavio.android.auto.VideoService_Proxy
import com.wellavio.android.common.callback.EventTracker
import com.wellavio.android.common.callback.LogDataCache
import com.wellavio.android.common.ui.slide.SlideActivity
import com.wellavio.android.common.utils.ViewUtils
import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.IProvideFragment
import com.wellavio.android.module.settings.R
import org.json.JSONException
import org.json.JSONObject

class CollectionActivity : SlideActivity(), IProvideFragment {
    private var fragment: BaseFeedFragment? = null

    override fun getFragment(): BaseFeedFragment? {
        return fragment
    }

    override fun onEnterFullScreen() {
        ViewUtils.setViewTopMargin(this, true, this.findViewById(R.id.activity_root_view))

        val layout = this.findViewById<RelativeLayout>(R.id.title_bar)!!
        layout.visibility = View.GONE
    }

    override fun onExitFullScreen() {
        ViewUtils.setViewTopMargin(this, false, this.findViewById(R.id.activity_root_view))

        val layout = this.findViewById<RelativeLayout>(R.id.title_bar)!!
        layout.visibility = View.VISIBLE
    }

    override fun provideRootView(): Rect {
        return Rect(0, 0, 0, 0)
    }

    private val pageName = "favourite_list"

    override fun getLayoutId(): Int {
        return R.layout.activity_collection
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both helpers run after super.onCreate; the non-null assertions on findViewById in
        // getPreviousPair throw if the layout is not yet in place.
        getPreviousPair()
        mobLog()
    }

    override fun onBackPressed() {
        val isFullScreen = VideoService_Proxy.INSTANCE.isFullScreen()
        // A null answer from the video service leaves the press unhandled, so the activity stays
        // open.
        if (isFullScreen != null) {
            if (isFullScreen) {
                VideoService_Proxy.INSTANCE.tryExitFullScreen()
            } else {
                super.onBackPressed()
            }
        }
    }

    private fun getPreviousPair() {
        val back = findViewById<ImageView>(R.id.back)!!
        back.setOnClickListener {
            onBackPressed()
        }
        val transaction = supportFragmentManager.beginTransaction()
        fragment = BaseFeedFragment.FACTORY.newInstance(CollectionFragment::class.java, 0)
        transaction.add(R.id.fl_container, fragment as Fragment)
        transaction.commit()
    }

    fun mobLog() {
        try {
            val logPb = JSONObject()
            // log_pb is sent as an empty string, and page and page_type both carry the
            // favourite_list page name.
            logPb.put("log_pb", "")
            logPb.put("scene_name", LogDataCache.getSource())
            logPb.put("from_page", "settings")
            logPb.put("from_page_type", "settings")
            logPb.put("page", pageName)
            logPb.put("page_type", pageName)
            EventTracker.getInstance().onEvent("enter_favourite_list", logPb)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    override fun onResume() {
        super.onResume()
    }
}
