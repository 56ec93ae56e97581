/*
 * Hosts a user profile screen. onCreate reads the user id, a log-data wrapper and an optional list
 * position from the launching intent, caches the wrapper for this activity, then adds one
 * UserFragment built from those extras to R.id.fl_container. The `fragment` field is set once by
 * loadFragment and is exposed through getFragment; onPause uses it to send a "stay_profile" event.
 * A back press first leaves video full screen when the video service reports it, and only
 * otherwise falls through to normal back handling.
 */
package com.wellavio.android.module.person.view.user.v2

import android.graphics.Rect
import android.os.Bundle
import android.support.v4.app.Fragment
import com.bytedance.apm.agent.instrumentation.ActivityInstrumentation
import com.bytedance.apm.agent.instrumentation.PageInstrumentation
import com.wellavio.android.auto.VideoService_Proxy
import com.wellavio.android.common.callback.LogDataCache
import com.wellavio.android.common.ui.slide.SlideActivity
import com.wellavio.android.life.basefeed.IProvideFragment
import com.wellavio.android.module.person.R
import com.wellavio.android.module.person.view.user.v2.user.profile.UserFragment
import com.wellavio.android.moblog.LogDataWrapper
import org.json.JSONObject

class UserActivity : SlideActivity(), IProvideFragment {
    private var logDataWrapper: LogDataWrapper? = null

    override fun provideRootView(): Rect {
        return Rect(0, 0, 0, 0)
    }

    override fun getFragment(): Fragment? {
        return fragment
    }

    override fun setupImmersion() {
        super.setupImmersion()
        setLightMode()
        statusBarUtils?.setVisibility(8)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_user
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        PageInstrumentation.onAction("com.wellavio.android.module.person.view.user.v2.UserActivity", "onCreate")
        ActivityInstrumentation.onTrace("com.wellavio.android.module.person.view.user.v2.UserActivity", "onCreate", true)
        super.onCreate(savedInstanceState)
        // A missing extra yields 0 here, and that value is passed on to the fragment unchanged.
        val userId = intent.getLongExtra("userId", 0)
        // The wrapper is cached against this activity only when the extra is present; otherwise
        // the cache is left untouched.
        logDataWrapper = intent.getParcelableExtra("intent_mob_constant")
        logDataWrapper?.let {
            LogDataCache.putLogData(this, it)
        }
        // This must be assigned before loadFragment runs, because loadFragment reads it to decide
        // whether to add "key_position"; -1 means no position was given.
        position = intent.getIntExtra("position", -1)
        loadFragment(userId)
        ActivityInstrumentation.onTrace("com.wellavio.android.module.person.view.user.v2.UserActivity", "onCreate", false)
    }

    /**
     * This stays null until loadFragment runs inside onCreate, so getFragment returns null before
     * then.
     */
    private var fragment: Fragment? = null
    private var position = -1

    private fun loadFragment(userId: Long) {
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()

        val bundle = Bundle()
        bundle.putLong("userId", userId)
        bundle.putBoolean("autoFollow", intent.getBooleanExtra("autoFollow", false))
        // The key is added only for non-negative positions, so a receiver can tell "no position"
        // apart from any real index.
        if (position >= 0) {
            bundle.putInt("key_position", position)
        }
        fragment = Fragment.instantiate(this, UserFragment::class.java.name, bundle)

        // The non-null assertion holds because the field was assigned on the previous line.
        transaction.add(R.id.fl_container, fragment!!)
        transaction.commit()
    }

    override fun onBackPressed() {
        val isFullScreen = VideoService_Proxy.INSTANCE.isFullScreen()!!
        if (isFullScreen) {
            // The back press is consumed here, so the activity stays open and only the video
            // leaves full screen.
            VideoService_Proxy.INSTANCE.tryExitFullScreen()
            return
        }
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        val editJson = JSONObject().put("page_type", "user_update")
        (fragment as UserFragment).trackEvent("stay_profile", editJson)
    }

    /**
     * The activity takes no action on full-screen changes; onBackPressed asks the video service
     * directly instead.
     */
    override fun onEnterFullScreen() {
        // NOP
    }

    override fun onExitFullScreen() {
        // NOP
    }

    override fun onResume() {
        PageInstrumentation.onAction("com.wellavio.android.module.person.view.user.v2.UserActivity", "onResume")
        ActivityInstrumentation.onTrace("com.wellavio.android.module.person.view.user.v2.UserActivity", "onResume", true)
        super.onResume()
        ActivityInstrumentation.onTrace("com.wellavio.android.module.person.view.user.v2.UserActivity", "onResume", false)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        ActivityInstrumentation.onTrace("com.wellavio.android.module.person.view.user.v2.UserActivity", "onWindowFocusChanged", true)
        super.onWindowFocusChanged(hasFocus)
    }
}
