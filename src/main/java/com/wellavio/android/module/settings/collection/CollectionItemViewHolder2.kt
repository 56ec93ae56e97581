/*
 * Binds one card in the collection list. bind runs the base binding first, then adjusts the action
 * row, then hands the card container to this holder's own FeedVideoController. The row hides the
 * follow and comment areas and shows share plus the more icon. Tapping the more icon opens a
 * DeleteClickDialog; choosing it dismisses the dialog, passes the item id to the presenter's
 * onUserChanged to remove it, and reports a COLLECTION_CANCEL event through the fragment.
 */
package com.wellavio.android.module.settings.collection

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.FeedItemOperations
import com.wellavio.android.life.basefeed.FeedItemWrapper
import com.wellavio.android.life.basefeed.view.BaseVideoViewHolder
import com.wellavio.android.life.basefeed.view.FeedItemViewHolder
import com.wellavio.android.life.basefeed.view.FeedVideoController
import com.wellavio.android.life.basefeed.widget.DeleteClickDialog
import com.wellavio.android.module.settings.R

class CollectionItemViewHolder2(fragment: BaseFeedFragment,
        presenter: FeedItemOperations.FeedActionHandler, view: View) :
    FeedItemViewHolder(fragment, presenter, view) {

  /**
   * This card's own controller, returned by getItemHolder in place of the base holder's binder.
   */
  private var cardHelper: FeedVideoController = FeedVideoController()

  override fun getItemHolder(): BaseVideoViewHolder {
    return cardHelper
  }

  override fun bind(item: FeedItemWrapper, pos: Int, dataPos: Int) {
    super.bind(item, pos, dataPos)
    bindMoreButton(item)
    // The container lookup is forced with !!, so a layout without R.id.container throws here
    // rather than binding silently.
    cardHelper.bindVideo(mFragment, item, itemView.findViewById<RelativeLayout>(R.id.container)!!)
  }

  private fun bindMoreButton(item: FeedItemWrapper) {
    // Follow and the more icon use safe calls and are skipped if absent; comment_container and
    // share_layout are cast directly and throw if missing or not LinearLayouts.
    itemView.findViewById<View>(R.id.fl_follow)?.visibility = View.GONE
    (itemView.findViewById<View>(R.id.comment_container) as LinearLayout).visibility = View.GONE
    (itemView.findViewById<View>(R.id.share_layout) as LinearLayout).visibility = View.VISIBLE
    itemView.findViewById<ImageView>(R.id.iv_more_action)?.visibility = View.VISIBLE
    // A fresh listener is set on every bind, so a recycled holder always acts on the item it
    // currently shows.
    itemView.findViewById<ImageView>(R.id.iv_more_action)?.setOnClickListener(MoreClickListener(item))
  }

  protected inner class MoreClickListener(
      private val item: FeedItemWrapper) : View.OnClickListener {
    // Removes the item from the collection and reports the cancel event.
    private val menuClickListener = object : View.OnClickListener {
      override fun onClick(v: View?) {
        popupMenu?.dismiss()
        item?.feedData?.item?.item_id?.let {
          presenter.onUserChanged(it)
        }
        // The cast assumes the hosting fragment is a CollectionFragment; any other fragment throws
        // ClassCastException here.
        item?.feedData?.item?.let {
          (mFragment as CollectionFragment).reportEvent(CollectionFragment.MOB_TYPE.COLLECTION_CANCEL, it)
        }
      }
    }

    /**
     * Holds only the most recent dialog; each tap creates a new one, so menuClickListener
     * dismisses that latest instance.
     */
    private var popupMenu: DeleteClickDialog? = null

    override fun onClick(v: View) {
      val xy = intArrayOf(0, 0)
      v.getLocationOnScreen(xy)
      val width = v.measuredWidth
      val height = v.measuredHeight
      popupMenu = DeleteClickDialog(mFragment.activity as Activity)
      popupMenu?.setClickListener(menuClickListener)
      // Places the dialog one view-width left of and just below the icon: an icon at (900, 200)
      // measuring 48x48 gives (852, 248).
      popupMenu?.showAt(xy[0] - width, xy[1] + height)
    }
  }

}
