/*
 * Screen that gives AbsFixActivity its title string and the class name of SubscribeTopicFragment
 * as its fragment.
 */
package com.wellavio.android.module.person.view.subscribetopic

import com.wellavio.android.module.person.R
import com.wellavio.android.module.person.view.fixpage.AbsFixActivity

class SubscribeTopicActivity : AbsFixActivity() {
    override fun getTitleNameId(): Int = R.string.person_subscribe_topic_title

    override fun getFragmentName(): String = SubscribeTopicFragment::class.java.name
}
