/*
 * Converts color strings for drawing, returning 0 or null instead of throwing on bad input.
 */
package com.wellavio.android.common.utils

import android.graphics.Color

object ColorParser {

    /**
     * 将末尾两位移到开头后按#AARRGGBB解析颜色
     */
    fun parseColor(colorString: String?): Int {
        return try {
            // 保证异常情况下，不会影响ui绘制
            colorString?.let {
                // The trailing two characters become the alpha, so "FF000080" is parsed as
                // "#80FF0000".
                Color.parseColor("#" + it.substring(it.length - 2) + it.substring(0, it.length - 2))
            } ?: 0
        } catch (ex: Exception) {
            0
        }
    }

    /**
     * 批量解析颜色，列表为空时返回null
     */
    fun parseColors(colors: List<String>?): IntArray? {
        return try {
            // 保证异常情况下，不会影响ui绘制
            colors?.ifEmpty { null }?.map {
                parseColor(it)
            }?.toIntArray()
        } catch (ex: Exception) {
            null
        }
    }
}
