/*
 * Holds one integer placeHolder; equal placeholders give equal instances.
 */
package com.wellavio.android.model.event

data class DetailVideoEndEvent(val placeHolder: Int)
