/*
 * Draws a collected feed card. After the base bind it hides the comment area and the follow
 * control, and shows the share area and a more-action button. Tapping that button opens a
 * `DeleteClickDialog` beside it. Choosing the dialog's action dismisses it, passes the item id to
 * `presenter.onUserChanged`, and reports a favourite-cancel event through the hosting
 * `CollectionFragment`.
 */
package com.wellavio.android.module.settings.collection

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.FeedItemOperations
import com.wellavio.android.life.basefeed.FeedWrapper
import com.wellavio.android.life.basefeed.view.FeedCardViewHolder
import com.wellavio.android.life.basefeed.widget.DeleteClickDialog
import com.wellavio.android.module.settings.R

open class CollectionItemViewHolder(feedFragment: BaseFeedFragment,
                                    presenter: FeedItemOperations.FeedActionHandler,
                                    itemView: View):  FeedCardViewHolder(feedFragment,presenter,itemView){

    override fun bind(feed: FeedWrapper, position: Int, entry: Int) {
        super.bind(feed, position, entry)
        // Called on every bind, so the visibility settings and the click listener are set again
        // each time a recycled holder gets a new row.
        bindMoreAction(feed)
    }

    /**
     * The comment and share containers must exist, because their casts are not null-safe. The
     * follow and more-action views may be absent.
     */
    private fun bindMoreAction(data: FeedWrapper) {
        (itemView.findViewById<View>(R.id.comment_container) as LinearLayout).visibility = View.GONE
        (itemView.findViewById<View>(R.id.share_layout) as LinearLayout).visibility = View.VISIBLE
        itemView.findViewById<View>(R.id.fl_follow)?.visibility = View.GONE
        itemView.findViewById<ImageView>(R.id.iv_more_action)?.visibility = View.VISIBLE
        // A new listener is made on each bind and holds this row's `FeedWrapper`, so a recycled
        // holder acts on its current item.
        itemView.findViewById<ImageView>(R.id.iv_more_action)?.setOnClickListener(MorePopupListener(data))

    }

    /**
     * Declared inner so it can reach the holder's `mFragment` and `presenter`.
     */
    protected inner class MorePopupListener(private val item: FeedWrapper) : View.OnClickListener {
        /**
         * Replaced on every tap; the dialog's click handler dismisses whichever one was shown
         * last.
         */
        private var popupWindow: DeleteClickDialog? = null

        override fun onClick(v: View) {
            val location = IntArray(2)
            v.getLocationOnScreen(location)
            val viewMeasuredWidth = v.measuredWidth
            val viewMeasuredHeight = v.measuredHeight
            // The fragment must be attached, because `activity!!` throws when it has no activity.
            popupWindow = DeleteClickDialog(mFragment.activity!!)
            popupWindow?.setClickListener(clickListener)
            // The dialog is placed one button-width to the left and one button-height below the
            // button's top-left corner. For a button at (900, 300) that is 60 wide and 40 high, it
            // shows at (840, 340).
            popupWindow?.showAt(location[0] - viewMeasuredWidth, location[1] + viewMeasuredHeight)
        }

        /**
         * Created once with the listener and read at click time, so it always refers to the
         * current `popupWindow`.
         */
        private val clickListener = View.OnClickListener {
            popupWindow?.dismiss()
            item?.feedData?.item?.item_id?.let {itemId ->
                presenter.onUserChanged(itemId);
            }
            // The cast means this holder only works inside `CollectionFragment`; any other host
            // throws `ClassCastException`.
            item?.feedData?.item?.let {clientItem->
                (mFragment as CollectionFragment).reportEvent(CollectionFragment.MOB_TYPE.COLLECTION_CANCEL,clientItem)
            }
        }


    }

}
