package com.wellavio.android.module.splash.view

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import com.bytedance.common.utility.DeviceUtils
import com.wellavio.android.common.ui.BaseActivity
import com.wellavio.android.module.splash.R
import com.wellavio.android.module.splash.model.GuideModel
import com.wellavio.android.module.splash.model.InterestBean
import com.wellavio.android.module.splash.model.SplashModel

/**
 * The first-run guide: pick a gender, then at least two interests in GuideInterestFragment. The
 * choice is posted to the server (its reply becomes the channel list), the guide is marked shown
 * and the activity finishes with RESULT_OK, on which the splash opens the main screen.
 */
class NewGuideActivity : BaseActivity(), GuideInterestFragment.IChooseInterestListener {

    /**
     * Pixels the guide is shorter than the 640dp screen it was laid out for (0 on taller screens);
     * GuideInterestFragment takes it off its bottom area and item margins.
     */
    var diff: Int = 0
        private set

    private val mainHandler = Handler(Looper.getMainLooper())
    private var sex = 0
    private var posting = false

    override fun getLayoutId(): Int = R.layout.activity_new_guide

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val designHeight = DeviceUtils.dip2Px(this, 640f).toInt()
        diff = Math.max(0, designHeight - DeviceUtils.getScreenHeight(this)) / 4
        findViewById<View>(R.id.guide_male)!!.setOnClickListener { chooseSex(1) }
        findViewById<View>(R.id.guide_female)!!.setOnClickListener { chooseSex(2) }
        loadInterests()
    }

    private fun chooseSex(newSex: Int) {
        if (sex == newSex) {
            return
        }
        sex = newSex
        findViewById<View>(R.id.guide_male)!!.isSelected = newSex == 1
        findViewById<View>(R.id.guide_female)!!.isSelected = newSex == 2
        loadInterests()
    }

    /** Fetches the options for the current gender off the main thread, then shows the grid. */
    private fun loadInterests() {
        val forSex = sex
        Thread {
            val result = GuideModel.fetchInterest(forSex)
            mainHandler.post {
                if (!isFinishing && forSex == sex) {
                    showInterests(result.data ?: ArrayList())
                }
            }
        }.start()
    }

    private fun showInterests(interests: ArrayList<InterestBean>) {
        val fragment = GuideInterestFragment()
        val args = Bundle()
        args.putParcelableArrayList(GuideInterestFragment.BUNDLE_INTEREST_DATA, interests)
        args.putInt(GuideInterestFragment.BUNDLE_SEX, sex)
        fragment.arguments = args
        supportFragmentManager.beginTransaction()
                .replace(R.id.guide_container, fragment)
                .commitAllowingStateLoss()
    }

    override fun onFinishChooseInterest(sex: Int, tagIds: List<String>) {
        if (posting) {
            return
        }
        posting = true
        Thread {
            GuideModel.postInterest(sex, tagIds)
            mainHandler.post {
                SplashModel.setGuideShown(true)
                setResult(Activity.RESULT_OK)
                finish()
            }
        }.start()
    }

    override fun onBackPressed() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }
}
