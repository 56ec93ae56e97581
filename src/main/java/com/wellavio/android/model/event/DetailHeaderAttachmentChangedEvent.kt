/*
 * Wraps a single attach flag in a value with generated equality.
 */
package com.wellavio.android.model.event

data class DetailHeaderAttachmentChangedEvent(val attach: Boolean)
