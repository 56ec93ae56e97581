/*
 * Pairs a nullable item id with a nullable item type, both kept as strings.
 */
package com.wellavio.android.model

data class TopItem(var item_id: String?, var item_type: String?) {
}
