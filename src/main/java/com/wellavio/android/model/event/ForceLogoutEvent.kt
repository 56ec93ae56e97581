/*
 * Holds one thenLogin flag as an immutable value with generated equality.
 */
package com.wellavio.android.model.event

data class ForceLogoutEvent(val thenLogin: Boolean)
