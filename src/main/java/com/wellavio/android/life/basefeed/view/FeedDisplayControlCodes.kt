package com.wellavio.android.life.basefeed.view

import com.wellavio.android.model.DisplayControlBit

/**
 * The display_control bits of a community cell under the names the cell holder uses. A cell whose
 * mask is non-zero shows only the sections whose bit is set.
 */
object FeedDisplayControlCodes {
    const val USER_INFO = DisplayControlBit.AuthorInfo
    const val USER_DETAIL_INFO = DisplayControlBit.FollowButton
    const val TIME = DisplayControlBit.DisplayTime
    const val TITLE = DisplayControlBit.Content
    const val LIKE = DisplayControlBit.InteractionBar
    const val TOPIC = DisplayControlBit.Topic
    const val SKU = DisplayControlBit.SkuPoiCard
    const val COMMENT = DisplayControlBit.Comments
    const val COMMENT_INPUT = DisplayControlBit.CommentInput
    const val ESSENCE = DisplayControlBit.ChosenSign
    /** The more-action menu (its action takes the item out of the collection). */
    const val DELETE_DIALOG = DisplayControlBit.FavorButton
}
