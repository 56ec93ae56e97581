/*
 * Binds one ClientItem into a feed cell view. It shows or hides a play icon by item type, loads
 * the first cover image resized to the cover view, and fills a content text from the title or,
 * failing that, the body text. Both the cover and the content text open the item detail through
 * the shared FeedActionHandler, passing the fragment, its activity and the FeedWrapper given at
 * construction. Views are looked up by id on each bind rather than cached.
 */
package com.wellavio.android.life.basefeed.view

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.wellavio.android.common.ui.binding.ImageLoader
import com.wellavio.android.common.utils.ImageUrlUtils
import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.FeedWrapper
import com.wellavio.android.life.basefeed.R
import com.wellavio.android.life.basefeed.FeedActionHandler
import com.wellavio.android.model.ClientItem
import com.wellavio.android.model.Image

class FeedCellViewHolder(
        val mFragment: BaseFeedFragment,
        val mPresenter: FeedActionHandler,
        val mFeedViewItem: FeedWrapper,
        view: View
) : RecyclerView.ViewHolder(view) {


    /**
     * The play icon lookup asserts non-null, so the layout must contain iv_play, while the cover
     * and content views are optional.
     */
    fun bindItem(item: ClientItem) {
        // only videos show the play icon
        when (item.item_type.toInt()) {
            2 -> {
                itemView.findViewById<ImageView>(R.id.iv_play)!!.visibility = View.VISIBLE
            }
            1 -> {
                itemView.findViewById<ImageView>(R.id.iv_play)!!.visibility = View.GONE
            }
            6 -> {
                itemView.findViewById<ImageView>(R.id.iv_play)!!.visibility = View.GONE
            }
            else -> {
                itemView.findViewById<ImageView>(R.id.iv_play)!!.visibility = View.GONE
            }
        }
        val imageList = item.cover_image_list
        imageList?.run {
            (if (isEmpty()) null else this)?.let {
                val image = it.get(0)
                image?.run {

                    itemView.findViewById<SimpleDraweeView>(R.id.cover)?.let {
                        // width and height are read at bind time. Before layout they can be 0, and
                        // those values go to the resize helper as they are.
                        ImageLoader.load(it, ImageUrlUtils.resizeImageUrls(image, it.width, it.height))
                        it.setOnClickListener(CoverClickListener(image, this@FeedCellViewHolder, item))
                    }
                }
            }
        }
        // title first, falling back to the text
        val content = item.title?.run {
            (if (length > 0) this else null)?.let { titleText ->
                itemView.findViewById<TextView>(R.id.content)?.let {
                    it.text = titleText
                    it.visibility = View.VISIBLE
                    it
                }
            }
        } ?: item.text?.run {
            (if (length > 0) this else null)?.let { bodyText ->
                itemView.findViewById<TextView>(R.id.content)?.let {
                    it.text = bodyText
                    it.visibility = View.VISIBLE
                    it
                }
            }
        }

        // content is null when title and text are both null or empty, or when there is no content
        // view. Hiding it then keeps a recycled holder from showing stale text.
        content ?: kotlin.run {
            itemView.findViewById<TextView>(R.id.content)?.run { visibility = View.GONE }
        }

        itemView.findViewById<TextView>(R.id.content)?.setOnClickListener {
            // activity!! throws if the fragment is detached when the click happens.
            mPresenter.openItemDetail(mFragment, mFragment.activity!!, mFeedViewItem, item)
        }

    }

    /**
     * Reads the presenter, fragment and wrapper from the holder at click time, with the item
     * captured at bind.
     */
    private class CoverClickListener (private val image: Image, private val holder: FeedCellViewHolder, private val item: ClientItem) : View.OnClickListener {
        override fun onClick(view: View?) {
            holder.mPresenter.openItemDetail(holder.mFragment, holder.mFragment.activity!!, holder.mFeedViewItem, item)
        }
    }
}
