/*
 * Builds the rows of a user list. Each User becomes either a following row or a recommendation
 * divider. getItemViewType picks the row kind from the user's isRecommendDivide flag, and
 * createItemViewHolder inflates the matching layout. addItems appends incoming users to the base
 * class's items only when addedKeys.add accepts their id, so a user repeated within or across
 * pages is added once.
 */
package com.wellavio.android.module.person.view.subscribetopic

import android.app.Activity
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import com.wellavio.android.model.thrift.pack_user.User
import com.wellavio.android.module.person.R
import com.wellavio.android.module.person.view.following.RecommendUserViewHolder

import logging.core.Logger2

class FollowingAdapter(override val activity: Activity, private val fragment: Fragment) : BaseListAdapter<BaseViewHolder<User>, User>(activity) {
        private val tag : String = "FollowingAdapter"
        /**
         * View type for divider rows. It must differ from the base itemType, because
         * createItemViewHolder checks itemType first and would otherwise never reach the divider
         * branch.
         */
        private val recommendType = 2

        override fun inflateViewHolder(activity: Activity, group: ViewGroup?): BaseViewHolder<User> {
                return createItemViewHolder(activity, group);
        }


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                // The !! turns the null that createItemViewHolder returns for an unknown view type
                // into an immediate exception.
                return createItemViewHolder(parent,viewType)!!
        }

        override fun createItemViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<User>? {
                Logger2.tag(tag).info("onCreateViewHolder $viewType")
                // Any view type other than itemType and recommendType gets no holder and returns
                // null.
                if (viewType == itemType) {
                  return  createItemViewHolder(activity, parent)
                } else if(viewType == recommendType) {
                        val view = LayoutInflater
                            .from(activity).inflate(R.layout.view_recommned_user, parent, false)
                        return RecommendUserViewHolder(view)
                } else {
                        return null
                }
        }



        override fun getItemViewType(position: Int): Int {
                // Example: a user with isRecommendDivide true maps to 2 (recommendType), and any
                // other user maps to itemType.
                val user = items[position] as User
                Logger2.tag(tag).info("getItemViewType ${user.isRecommendDivide}")
                return if (user.isRecommendDivide) {
                        recommendType
                } else {
                        itemType
                }
        }



        fun createItemViewHolder(activity: Activity, group: ViewGroup?): SubscribeUserViewHolder {
                // Passing false with the parent means group only supplies layout params;
                // RecyclerView attaches the view itself.
                val view = LayoutInflater
                        .from(activity).inflate(R.layout.item_following, group, false)
                return SubscribeUserViewHolder(activity,fragment, view)
        }





       override  fun  addItems(dataList: List<User>) {
                for (user in dataList) {
                        // Example: ids a, b, a in one call add two items, and the second a is only
                        // logged.
                        if (!addedKeys.add(user.id)) {
                                Logger2.tag(tag).info("addData contain " + (user.id) + ", ignore it")
                        } else {
                                items.add(user)
                        }
                }
        }




}
