/*
 * Bundles a success flag, code, message and typed payload, with optional int-keyed extras and
 * descriptive fields that default to null.
 */
package com.wellavio.android.model

import android.util.SparseArray

data class ModelResult<T>(
    val isSuccess: Boolean,
    val code: Int,
    val message: String? = "",
    val data: T,
    val extra: SparseArray<Any>? = null,
    val type: Int? = null,
    val schema: String? = null,
    val title: String? = null
) {
    companion object {
        val KEY_HAS_MORE = 0
    }
}
