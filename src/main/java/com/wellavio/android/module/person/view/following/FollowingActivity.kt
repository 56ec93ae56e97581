/*
 * Hosts FollowingFragment inside the AbsFixActivity shell by returning that fragment's class name
 * and the following-list title string.
 */
package com.wellavio.android.module.person.view.following

import com.wellavio.android.module.person.R
import com.wellavio.android.module.person.view.fixpage.AbsFixActivity

class FollowingActivity : AbsFixActivity() {

    override fun getFragmentName(): String {
        return FollowingFragment::class.java.name
    }

    override fun getTitleNameId(): Int {
        return R.string.person_following_title
    }

}
