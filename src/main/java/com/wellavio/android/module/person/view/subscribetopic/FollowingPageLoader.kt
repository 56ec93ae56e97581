/*
 * Loads pages of followed users for the base list presenter. clearData asks PersonService to clear
 * the followings stored for a user. fetchPage requests the page at pageCursor with the given
 * request type, and results return through a FixPageCallback tied to this presenter, the activity
 * and the fetch type.
 */
package com.wellavio.android.module.person.view.subscribetopic

import android.app.Activity

import com.wellavio.android.model.thrift.pack_user.User
import com.wellavio.android.module.person.PersonService
import com.wellavio.android.module.person.view.fixpage.FixPageCallback

class FollowingPageLoader(override val activity: Activity, override val userId: Long) : BaseListPresenter<User>(activity,userId) {



    override fun clearData(userId: Long) {
        PersonService.INSTANCHE.clearFollowings(userId)
    }


    override fun fetchPage(userId: Long, requestType: Long, fetchType : Int) {
        PersonService.INSTANCHE
            .getFollowings(
                pageCursor,
                requestType,
                object : FixPageCallback<User>(
                    activity, this, fetchType) {
                }
            )
    }


    companion object {
        @Volatile
        private var needRefresh = false

        /** Marks whether the followings list must be reloaded the next time it is shown. */
        fun setNeedRefresh(value: Boolean) {
            needRefresh = value
        }
    }
}
