/*
 * Wraps one BadgeData value as the payload of a change.
 */
package com.wellavio.android.model.event

data class BadgeChangeEvent (
        var data: BadgeData
)
