/*
 * Pairs a ClientItem with an integer action type as one value.
 */
package com.wellavio.android.model.event

import com.wellavio.android.model.ClientItem

data class DetailItemChangedEvent(val data: ClientItem, val actionType: Int)
