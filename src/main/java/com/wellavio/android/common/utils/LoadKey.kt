package com.wellavio.android.common.utils

/**
 * Handle for one paged load. The repository that hands it out keeps its cursor and cache under
 * [key], so each key pages on its own.
 */
abstract class LoadKey {
    abstract val key: Int
}
