/*
 * Fills the fixed-page activity shell with the fans title string and the FansFragment class name
 * that it instantiates.
 */
package com.wellavio.android.module.person.view.fans

import com.wellavio.android.module.person.R
import com.wellavio.android.module.person.view.fixpage.AbsFixActivity

class FansActivity : AbsFixActivity() {
    override fun getTitleNameId(): Int {
        return R.string.person_fans_title
    }

    override fun getFragmentName(): String {
        return FansFragment::class.java.name
    }

}
