package com.wellavio.android.module.person.view.following

import android.view.View
import com.wellavio.android.model.thrift.pack_user.User
import com.wellavio.android.module.person.view.subscribetopic.BaseViewHolder

/**
 * The divider row above the recommended users in the followings list (a User with
 * isRecommendDivide set); its view is fixed, so binding changes nothing.
 */
class RecommendUserViewHolder(itemView: View) : BaseViewHolder<User>(itemView) {
    override fun bind(item: User?) {
    }
}
