/*
 * Lists User items by inflating item_fans rows into FollowingViewHolder instances, which also
 * receive the hosting fragment. Its addItems replaces the base version and drops duplicates by
 * user id instead of hashCode. appendItems then notifies only the rows that were really added.
 */
package com.wellavio.android.module.person.view.subscribetopic

import android.app.Activity
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.ViewGroup
import com.wellavio.android.model.thrift.pack_user.User
import com.wellavio.android.module.person.R
import logging.core.Logger2

class FansAdapter(override val activity: Activity, private val fragment: Fragment)
    : BaseListAdapter<FollowingViewHolder, User>(activity = activity) {
    private val tag = "FansAdapter"

    override fun inflateViewHolder(activity: Activity, parent: ViewGroup?): FollowingViewHolder {
        return createFanViewHolder(activity, parent)
    }

    fun createFanViewHolder(activity: Activity, parent: ViewGroup?)
            : FollowingViewHolder {
        val holderView = LayoutInflater.from(activity).inflate(R.layout
                .item_fans, parent, false)
        val holder = FollowingViewHolder(activity, fragment, holderView)
        return holder
    }

    override fun addItems(dataList: List<User>) {
        // This never calls super, so no hashCode keys are recorded, and an empty list adds
        // nothing.
        dataList.takeIf { !it.isEmpty() }?.forEach {

            // users already in the list are skipped by id
            if (addedKeys.add(it.id)) {
                items.add(it)
            } else {
                Logger2.tagged(tag).log("addData contain ${it.id}, ignore it")
            }
        }
    }
}
