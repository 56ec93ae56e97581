/*
 * Holds a User row view; bind accepts a nullable item and leaves the view as inflated.
 */
package com.wellavio.android.module.person.view.following

import android.view.View
import com.wellavio.android.model.thrift.pack_user.User
import com.wellavio.android.module.person.view.subscribetopic.BaseViewHolder

class FollowingViewHolder(itemView: View) : BaseViewHolder<User>(itemView) {
    override fun bind(item: User?) {
    }
}
