/*
 * Hosts a user profile fragment built from intent extras (userId, position, mob log data),
 * switches full screen when the fragment asks, and reports how long the profile stayed visible.
 * onCreate reads the extras and then loads the fragment. onResume stamps enterTime, and onPause
 * sends a stay event through mobLogStayProfile, so each event covers the span since the last
 * resume. The Back key leaves video full screen before it closes the page.
 */
package com.wellavio.android.module.person.view.user

import android.graphics.Rect
import android.os.Bundle
import android.support.v4.app.Fragment

import com.wellavio.android.auto.VideoService_Proxy
import com.wellavio.android.common.mob.MobClient
import com.wellavio.android.common.mob.MobDataHelper
import com.wellavio.android.common.ui.BaseActivity
import com.wellavio.android.common.utils.FullScreenUtils
import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.FullScreenContainer
import com.wellavio.android.moblog.LogDataWrapper
import com.wellavio.android.model.thrift.pack_user.User
import com.wellavio.android.module.person.R

import org.json.JSONObject

class UserActivity : BaseActivity(), FullScreenContainer {

    override fun provideRootView(): Rect {
        // The top inset is the title bar height, so the full-screen region starts below the bar;
        // the other sides are zero.
        val rect = Rect(0, this.resources.getDimension(R.dimen.common_title_bar_height).toInt(), 0, 0)
        return rect
    }

    override// 进入全屏
    fun onEnterFullScreen() {
        FullScreenUtils.setFullScreen(this, true, findViewById(R.id.activity_root_view))
    }

    override// 退出全屏
    fun onExitFullScreen() {
        FullScreenUtils.setFullScreen(this, false, findViewById(R.id.activity_root_view))
    }

    override fun getFragment(): Fragment? {
        return fragment
    }

    private var fragment: Fragment? = null
    private var logData: LogDataWrapper? = null
    /**
     * Holds -1 until the first onResume and is reset on every resume, which is the starting point
     * for stay_time.
     */
    private var enterTime = -1L

    /**
     * -1 means no position was passed in; a value of 0 or more is forwarded to the fragment and
     * marks the stay event.
     */
    private var position = -1

    override val layoutId: Int
        get() = R.layout.activity_user

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing userId extra falls back to 0.
        val userId = intent.getLongExtra("userId", 0)
        //获取mob数据
        logData = intent.getParcelableExtra("intent_mob_constant")
        // The log data is attached to this activity only when the intent carried it.
        logData?.let { MobDataHelper.attach(this, it) }
        position = intent.getIntExtra("position", -1)
        loadUserFragment(userId)
    }

    private fun loadUserFragment(userId: Long) {
        val fragmentTransaction = getSupportFragmentManager().beginTransaction()
        val bundle = Bundle()
        bundle.putLong("userId", userId!!)
        // The position argument is added only when the caller supplied one.
        if (position >= 0) {
            bundle.putInt(UserFragment.getPositionKey(), position)
        }
        fragment = Fragment.instantiate(this, UserFragment::class.java!!.getName(), bundle)
        //绑定mob数据
        fragment?.let { logData?.let { log -> MobDataHelper.attach(it, log) } }
        fragmentTransaction.add(R.id.fl_container, fragment!!)
        fragmentTransaction.commit()
    }

    override fun finish() {
        super.finish()
        (fragment as BaseFeedFragment)?.onPageLeave("other", null)
    }

    override fun onBackPressed() {
        // While video is full screen, Back only exits full screen; otherwise it behaves as normal.
        if (VideoService_Proxy.isFullScreen()!!) {
            VideoService_Proxy.tryExitFullScreen()
        } else {
            super.onBackPressed()
        }


    }

    override fun onResume() {
        super.onResume()
        enterTime = System.currentTimeMillis()
    }

    override fun onPause() {
        super.onPause()
        mobLogStayProfile((fragment as UserFragment).getUser())
    }

    fun mobLogStayProfile(user: User?) {
        try {
            val json = JSONObject()
            // Without log data from the intent, the method returns early and no event is sent.
            val mobLog = logData ?: return
            // Resumed at 10000 ms and paused at 25000 ms gives a stay_time of 15000.
            val stayTime = System.currentTimeMillis() - enterTime
            json.put("scene_name", MobDataHelper.getSceneName())
            mobLog.getFrom_page()?.let { json.put("from_page", it) }
            mobLog.getFrom_page_type()?.let { json.put("from_page_type", it) }
            json.put("page", "profile")
            json.put("page_type", "user_published")
            json.put("log_pb", MobDataHelper.getLogPb())
            json.put("author_id", user?.id)
            json.put("user_level", user?.level)
            if (position >= 0) {
                // This field is a fixed label, not the numeric position.
                json.put("position", "user_discovery")
            }
            json.put("stay_time", stayTime)
            MobClient.getInstance().onEvent("stay_profile", json)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

}
