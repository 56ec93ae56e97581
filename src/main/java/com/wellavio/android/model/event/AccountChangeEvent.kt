/*
 * Carries a user id and phone number; notLogin defaults to false.
 */
package com.wellavio.android.model.event

data class AccountChangeEvent (
        var userId: Long,
        var phoneNumber: String?,
        var notLogin: Boolean? = false
)
