/*
 * Holds four optional Double values named x, y, w and h.
 */
package com.wellavio.android.model

data class Position(
        var x:Double?,
        var y:Double?,
        var w:Double?,
        var h:Double?
)
