/*
 * Shows a two-page pager for one user id: FollowingFragment on the first page and
 * SubscribeTopicFragment on the second, each given the id in its arguments. onCreate reads userId
 * and tabIndex from the launching intent and closes the screen when the id is not positive. It
 * then sets up the title bar and the pager. Tab titles are built from mTabs plus a "·count" suffix
 * when the matching count is nonzero, and deleteUser and deleteTopic rebuild them through
 * updateTabs.
 */
package com.wellavio.android.module.person.view.subscribetopic.v2

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.wellavio.android.common.ui.slide.SlideActivity
import com.wellavio.android.common.widget.SlidingTabLayout
import com.wellavio.android.module.person.R
import com.wellavio.android.module.person.view.following.FollowingFragment
import com.wellavio.android.module.person.view.subscribetopic.SubscribeTopicFragment

class SubscribeActivity : SlideActivity() {

    /**
     * Comes from the "userId" intent extra and defaults to 0 when absent, which makes onCreate
     * finish.
     */
    var userId: Long = 0
    /**
     * Appended to the first tab title when nonzero; deleteUser lowers it.
     */
    var userCount = 0
    var topicCount = 0
    /**
     * Page selected once the pager is set up, from the "tabIndex" extra, default 0.
     */
    var tabIndex = 0

    val TAG = "SubscribeActivity"

    var mFragments: ArrayList<Fragment> = ArrayList()
    /**
     * Base tab labels; index 0 pairs with the first entry of mFragments and index 1 with the
     * second, so their order must match.
     */
    var mTabs = listOf("用户", "话题")

    override fun getLayoutId(): Int {
        return R.layout.activity_subscribe_favorites
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getPreviousPair()
        // A missing extra reads as 0 and ends here, before any view is looked up.
        if (userId <= 0) {
            finish()
            return
        }
        findPreviousActivity()
    }

    private fun getPreviousPair() {
        val intent = intent
        userId = intent.getLongExtra("userId", 0)
        tabIndex = intent.getIntExtra("tabIndex", 0)
    }

    fun updateTabs() {
        // Builds the same titles as setupViewPager: userCount 3 gives mTabs[0] + "·3", and 0 gives
        // the bare label. It then re-applies selection for the tab that is currently chosen.
        val user = if (userCount == 0) mTabs[0] else mTabs[0] + "·" + userCount
        val topic = if (topicCount == 0) mTabs[1] else mTabs[1] + "·" + topicCount
        (findViewById<SlidingTabLayout>(R.id.sub_tab_view)!!).setTabTitle(0, user)
        (findViewById<SlidingTabLayout>(R.id.sub_tab_view)!!).setTabTitle(1, topic)
        (findViewById<SlidingTabLayout>(R.id.sub_tab_view)!!).updateTabSelection((findViewById<SlidingTabLayout>(R.id.sub_tab_view)!!).currentTab)
    }

    /**
     * Configures the title bar before the pager.
     */
    private fun findPreviousActivity() {
        releasePreviousActivity()
        setupViewPager()

    }

    /**
     * Shows the back button wired to clickListener and the title. The right-side buttons and text
     * are set INVISIBLE, so they keep their layout space.
     */
    private fun releasePreviousActivity() {
        (findViewById<ImageView>(R.id.iv_back)!!).setOnClickListener(clickListener)

        (findViewById<ImageView>(R.id.iv_back)!!).visibility = View.VISIBLE
        (findViewById<TextView>(R.id.tv_title)!!).visibility = View.VISIBLE
        (findViewById<TextView>(R.id.tv_title)!!).setText(getTitleRes())

        (findViewById<ImageView>(R.id.iv_right_btn)!!).visibility = View.INVISIBLE
        (findViewById<ImageView>(R.id.iv_right_btn_sec)!!).visibility = View.INVISIBLE

        (findViewById<TextView>(R.id.tv_right_text)!!).visibility = View.INVISIBLE
    }

    private fun getTitleRes(): Int {
        return R.string.person_subscribe_title
    }

    private fun setupViewPager() {
        // Clearing first keeps a repeated call from adding a second pair of fragments.
        mFragments.clear()
        val bundle = Bundle()
        bundle.putLong("userId", userId)
        // Both fragments receive the same Bundle instance, holding only "userId", and it is also
        // assigned to arguments after instantiate.
        var fragment = Fragment.instantiate(this, FollowingFragment::class.java.name, bundle)
        fragment.arguments = bundle
        mFragments.add(fragment)
        fragment = Fragment.instantiate(this, SubscribeTopicFragment::class.java.name, bundle)
        fragment.arguments = bundle
        mFragments.add(fragment)

        val user = if (userCount == 0) mTabs[0] else mTabs[0] + "·" + userCount
        val topic = if (topicCount == 0) mTabs[1] else mTabs[1] + "·" + topicCount
        // Titles are listed in the same order as mFragments so each label sits over its fragment.
        val mTitles = listOf<String>(user, topic)
        (findViewById<SlidingTabLayout>(R.id.sub_tab_view)!!).setViewPager(findViewById<ViewPager>(R.id.vp_subscribe_favorites)!!, mTitles, supportFragmentManager, mFragments)
        (findViewById<ViewPager>(R.id.vp_subscribe_favorites)!!).setCurrentItem(tabIndex)
    }

    /**
     * Lowers the count by one and refreshes the titles; when it reaches 0 the suffix is dropped.
     */
    fun deleteUser(){
        userCount--
        updateTabs()
    }

    fun deleteTopic(){
        topicCount--
        updateTabs()
    }
    override fun onResume() {
        super.onResume()
    }

    /**
     * Only the back button is handled, and it closes the screen.
     */
    private val clickListener = View.OnClickListener { v ->
        if (v.id == R.id.iv_back) {
            finish()
        }
    }
}
