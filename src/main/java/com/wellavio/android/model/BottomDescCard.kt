/*
 * A data holder for a bottom card's title, description and color string, all nullable.
 */
package com.wellavio.android.model

data class BottomDescCard(
    var title: String?,
    var desc: String?,
    var rgb_color: String?
)
