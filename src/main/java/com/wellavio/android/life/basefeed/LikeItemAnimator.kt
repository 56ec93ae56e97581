package com.wellavio.android.life.basefeed

import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.RecyclerView
import android.view.animation.Interpolator

/**
 * Item animator of the liked-users row: a new avatar grows in from nothing with the given
 * interpolator; the other changes are those of DefaultItemAnimator.
 */
class LikeItemAnimator(private val interpolator: Interpolator) : DefaultItemAnimator() {

    override fun animateAdd(holder: RecyclerView.ViewHolder): Boolean {
        val view = holder.itemView
        view.scaleX = 0f
        view.scaleY = 0f
        view.animate().scaleX(1f).scaleY(1f).setDuration(addDuration).setInterpolator(interpolator)
                .withEndAction {
                    view.scaleX = 1f
                    view.scaleY = 1f
                    dispatchAddFinished(holder)
                }.start()
        return false
    }

    override fun endAnimation(item: RecyclerView.ViewHolder) {
        item.itemView.animate().cancel()
        item.itemView.scaleX = 1f
        item.itemView.scaleY = 1f
        super.endAnimation(item)
    }
}
