/*
 * Plain data holder for a card, with optional display and description variants, all nullable.
 */
package com.wellavio.android.model

data class SegmentCard(var type_a1: Long?, var default_display: DefaultDisplay?, var cover_card: CoverCard?,
                       var full_screen_desc_card: FullScreenDescCard?, var bottom_desc_card: BottomDescCard?)
