/*
 * Runs the launch splash: when the presenter reports a splash ad, it shows the background and
 * loads the ad, and otherwise it loads the ad and leaves at once. A countdown, started through the
 * SplashView contract, updates the skip label every second and leaves when it runs out. The exit
 * paths (timeout, skip, back, and a tap on the background via gotoSchemePage) all go through
 * gotoMainActivity, whose jumped flag lets only the first call act. That method opens the main
 * screen, or the guide first if the guide is unfinished, and can log the time on screen as
 * (getCountDownSeconds - counter) * 1000 ms.
 */
package com.wellavio.android.module.splash.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import com.wellavio.android.auto.MainService_Proxy
import com.wellavio.android.auto.SchemaService_Proxy
import com.wellavio.android.common.callback.LogDataCache
import com.wellavio.android.common.ui.BaseActivity
import com.wellavio.android.module.splash.R
import com.wellavio.android.module.splash.presenter.SplashContract
import com.wellavio.android.module.splash.presenter.SplashPresenter
import com.wellavio.android.moblog.LogDataWrapper
import kotlinx.android.synthetic.main.activity_splash.*

class SplashActivity : BaseActivity(), View.OnClickListener, SplashContract.SplashView {
    private val TAG = "SplashActivity"
    private val REQUEST_CODE_GUIDE = 1001

    // Set by the first gotoMainActivity call and never reset, so later skips, timer finishes or
    // taps do nothing.
    private var jumped: Boolean = false

    // Seconds left on the countdown. It starts at getCountDownSeconds and is then written by the
    // timer callbacks.
    @Volatile
    var counter: Int = 0
    var timer: SplashCountDownTimer? = null

    lateinit var mPresenter: SplashPresenter
    private var countDownStarted = false

    override fun getLayoutId(): Int = R.layout.activity_splash

    override fun setupImmersion() {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter is set up before the task-root check so that onDestroy can still release
        // it when the activity finishes early.
        mPresenter = SplashPresenter()
        mPresenter.setListener(this)
        if (!isTaskRoot) {
            finish()
            return
        }

        counter = mPresenter.getCountDownSeconds()
        if (!mPresenter.hasSplashAd()) {
            mPresenter.loadAd()
            gotoMainActivity()
            return
        }

        mPresenter.showBackground(splash_iv_background)
        mPresenter.loadAd()
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.release()
        // Cancelling the timer stops a pending onFinish from navigating after the activity is
        // destroyed.
        timer?.cancel()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_CODE_GUIDE -> {
                if (Activity.RESULT_OK == resultCode) {
                    MainService_Proxy.startMainActivity(this, Intent())
                    mPresenter.markSplashShown()
                }
                // Any guide result finishes the splash, but only RESULT_OK opens the main screen
                // and marks the splash as shown.
                finish()
            }
        }
    }

    override fun startCountDown() {
        splash_tv_skip.text =
            getString(R.string.splash_ad_skip_txt, counter.toString())
        splash_tv_skip.visibility = View.VISIBLE
        countDownStarted = true
        timer = object : SplashCountDownTimer(
            counter
                .toLong() * 1000, 1000
        ) {
            override fun onTick(millisUntilFinished: Long) {
                // Rounds to the nearest second, so 2400 ms shows 2 and 2600 ms shows 3. Below 500
                // ms the label keeps its old value while counter drops to 0.
                val remain = Math.round(millisUntilFinished.toDouble() / 1000).toInt()
                if (remain > 0) {
                    splash_tv_skip.text =
                        getString(R.string.splash_ad_skip_txt, remain.toString())
                }
                counter = remain
            }

            override fun onFinish() {
                counter = 0
                gotoMainActivity(true)
            }

        }
        timer?.start()
    }

    override fun gotoMainActivity(logCountDown: Boolean, byUser: Boolean) {
        if (jumped) {
            return
        }
        jumped = true

        if (mPresenter.isGuideFinished()) {
            MainService_Proxy.startMainActivity(this, Intent())
            if (logCountDown) {
                // Example: with 5 countdown seconds and counter at 2, this logs 3000 ms on screen.
                mPresenter.mobLogSplash(
                    (mPresenter.getCountDownSeconds().minus(counter)).times(1000),
                    byUser
                )
            }
            mPresenter.markSplashShown()
            finish()
        } else {
            // In the guide branch, jumped stays set and the activity stays open until
            // onActivityResult finishes it.
            startActivityForResult(
                Intent(
                    this,
                    NewGuideActivity::class.java
                ), REQUEST_CODE_GUIDE
            )
        }

    }

    override fun onClick(view: View?) {
        // Any click stops the countdown, even one that matches neither view and then does nothing.
        timer?.cancel()
        when (view?.id) {
            R.id.splash_tv_skip -> gotoMainActivity(true, true)
            R.id.splash_iv_background -> gotoSchemePage()
        }
    }

    fun gotoSchemePage() {
        if (jumped) {
            return
        }
        var schemeUrl: String? = mPresenter.getSchemeUrl()
        if (schemeUrl.isNullOrBlank()) {
            schemeUrl = null
        }
        // Seeds splash_screen log data only when nothing is cached yet, so existing data is kept.
        if (LogDataCache.getLogData(this) == null) {
            LogDataCache.setSource("splash_screen")
            LogDataCache.putLogData(
                this, LogDataWrapper(
                    "splash_screen", "splash_screen",
                    "splash_screen", "splash_screen"
                )
            )
        }
        // Navigation runs before the schema is handled and sets jumped, so this method acts only
        // once.
        gotoMainActivity()

        mPresenter.mobLogSplash(
            (mPresenter.getCountDownSeconds().minus(counter)).times(1000),
            isClickAd = true
        )

        b.a.a.a("SchemaService").c("splash enter schema")
        SchemaService_Proxy.handleSchema(this, schemeUrl, true)
    }

    override fun onBackPressed() {
        // Back does not call super, so it never just closes the splash. It logs the countdown only
        // if the countdown had started.
        gotoMainActivity(countDownStarted, true)
    }

    override fun onResume() {
        super.onResume()
    }
}
