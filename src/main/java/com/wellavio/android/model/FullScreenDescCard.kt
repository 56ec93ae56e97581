/*
 * Holds an optional title and an optional description text, both nullable.
 */
package com.wellavio.android.model

data class FullScreenDescCard(var title:String?,var desc:String?)
