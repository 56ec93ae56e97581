/*
 * Binds a feed item's cover image list into a container by reusing or inflating a MultiImageLayout
 * and passing the list, fragment and wrapper to its bind. If the wrapper, its data or the list is
 * null, the method returns before the container is touched.
 */
package com.wellavio.android.life.basefeed.view

import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.FeedWrapper
import com.wellavio.android.life.basefeed.R
import com.wellavio.android.model.Image

class MultiImageBinder : BaseFeedCard() {

    private var coverImageList: List<Image> = ArrayList()


    fun bind(fragment: BaseFeedFragment?, feedWrapper: FeedWrapper?, container: RelativeLayout) {

        // The list is cached in the field before any view work, and the elvis return leaves the
        // container's current views as they are.
        val coverImageList = feedWrapper?.feedData?.item?.cover_image_list?.also {
            this.coverImageList = it
        } ?: return

        // Reuse the existing multi-image layout when present, otherwise inflate a fresh one
        val multiImageCot = if (container.childCount == 1) {
            // A single child is taken to be the multi-image layout, and the cast fails if the
            // lookup finds no such view.
            container.findViewById<View>(R.id.multi_image) as MultiImageLayout
        } else {
            // Any other child count, zero or several, clears the container so that only the fresh
            // layout remains.
            container.removeAllViews()
            (LayoutInflater.from(container.context).inflate(R.layout.include_feed_image_multi, container, false) as MultiImageLayout).apply {
                container.addView(this)
            }
        }

        multiImageCot.bind(fragment, coverImageList, feedWrapper)
    }

}
