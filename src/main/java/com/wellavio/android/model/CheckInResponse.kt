/*
 * A check-in result holding user info and a register flag, both nullable.
 */
package com.wellavio.android.model

data class CheckInResponse(
    var user_info: User?,
    var is_register: Boolean?
)
