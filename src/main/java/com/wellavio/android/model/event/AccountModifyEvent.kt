/*
 * Carries only a user id, with no other account details.
 */
package com.wellavio.android.model.event

data class AccountModifyEvent(var userId: Long)
