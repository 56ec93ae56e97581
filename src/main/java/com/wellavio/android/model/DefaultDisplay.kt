/*
 * Groups a nullable Position with an optional title and desc string.
 */
package com.wellavio.android.model

data class DefaultDisplay(var position: Position?,
                          var title: String?,
                          var desc: String?)
