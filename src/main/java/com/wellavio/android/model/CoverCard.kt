/*
 * Holds one nullable title string as a plain data class.
 */
package com.wellavio.android.model

data class CoverCard(var title: String?)
