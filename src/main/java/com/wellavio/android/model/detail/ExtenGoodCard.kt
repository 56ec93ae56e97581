/*
 * Holds a card's id, type and top offset, plus two flags that default to false.
 */
package com.wellavio.android.model.detail

data class ExtenGoodCard(
        var id: String?,
        var type: String?,
        var offsetTop: Double?,
        var preloaded: Boolean = false,
        var mobloged: Boolean = false
)
