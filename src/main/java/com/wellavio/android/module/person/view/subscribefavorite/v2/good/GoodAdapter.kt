/*
 * Creates the view holders for the good favorites list, and every row uses one layout and view
 * type 9. Sliding is enabled only when the row's root is a SlideMenuView and the list's user id
 * equals PersonService's getMyUserId. All rows share one recorded menu in this adapter, so at most
 * one is tracked at a time.
 */
package com.wellavio.android.module.person.view.subscribefavorite.v2.good

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.wellavio.android.life.basefeed.FeedAdapter
import com.wellavio.android.life.basefeed.FeedItemOperations
import com.wellavio.android.life.basefeed.view.BaseFeedViewHolder
import com.wellavio.android.module.person.PersonService
import com.wellavio.android.module.person.R
import com.wellavio.android.module.person.view.subscribefavorite.v2.SlideMenuView
import com.wellavio.android.module.person.view.subscribefavorite.v2.basic.FavoriteListFragment

open class GoodAdapter(private val fragment: FavoriteListFragment,
                  presenter: FeedItemOperations.FeedActionHandler): FeedAdapter(fragment, presenter) {
    private var slideMenu: SlideMenuView? = null
    override fun onCreateFeedViewHolder(parent: ViewGroup, viewType: Int): BaseFeedViewHolder {
        val space = LayoutInflater.from(fragment.activity).inflate(R.layout.item_subscribe_favorite_good, parent, false)
        if (space is SlideMenuView){
            space.setCanSlide(fragment.getUserId() == PersonService.INSTANCHE.getMyUserId())
            space.setOnSlideListener(object : SlideMenuView.OnSlideListener {
                override fun onSlide(view: View?, direction: Int) {
                    // Direction 2 closes whichever menu was recorded before and records this one,
                    // direction 0 clears the record, and other directions are ignored.
                    when(direction){
                        0 ->{
                            slideMenu = null

                        }
                        2 -> {
                            slideMenu?.close()
                            slideMenu = (view as SlideMenuView)
                        }
                    }
                }
            })
        }
        return FavoriteItemViewHolder(fragment, presenter, space)
    }

    /**
     * One type for every position means onCreateFeedViewHolder always builds the same kind of row.
     */
    override fun getItemViewType(position: Int): Int {
        return 9
    }
}
