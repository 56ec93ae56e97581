/*
 * Builds the rows of a favorites list of POI items. Each row is inflated from one layout and
 * wrapped in a PoiViewHolder. When the row root is a SlideMenuView, the adapter keeps at most one
 * such view in slideMenu, shared by all rows, so only one row is tracked at a time.
 */
package com.wellavio.android.module.person.view.subscribefavorite.v2.poi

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

open class PoiAdapter(context: FavoriteListFragment, presenter: FeedItemOperations.FeedActionHandler) : FeedAdapter(context, presenter) {
    private val fragment: FavoriteListFragment = context
    private var slideMenu: SlideMenuView? = null

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): BaseFeedViewHolder {
        val view = LayoutInflater.from(context.activity).inflate(R.layout.item_subscribe_favorite_poi, viewGroup, false)
        if (view is SlideMenuView) {
            // Swiping is enabled only when fragment.getUserId() equals the signed-in user's id,
            // so only the owner's list can slide open.
            view.setCanSlide(fragment.getUserId() == PersonService.INSTANCHE.getMyUserId())
            view.setOnSlideListener(object : SlideMenuView.OnSlideListener {
                override fun onSlide(view: View?, state: Int) {
                    // State 2 closes whichever row was tracked before and then tracks this one.
                    // State 0 drops the tracked row without closing it, and any other state leaves
                    // slideMenu unchanged.
                    when (state) {
                        0 -> {
                            slideMenu = null
                        }
                        2 -> {
                            slideMenu?.close()
                            slideMenu = view as SlideMenuView
                        }
                    }
                }
            })
        }
        return PoiViewHolder(fragment, presenter, view)
    }


    /**
     * Every position reports the same view type, so all rows go through the single holder type
     * built above.
     */
    override fun getItemViewType(i: Int): Int {
        return 8
    }
}
