/*
 * Holds a single integer placeholder as a value with generated equality.
 */
package com.wellavio.android.model.event

data class FragmentSwitchedEvent(val placeholder: Int)
