/*
 * Pairs an optional LiteUser with an optional list of ClientItem entries.
 */
package com.wellavio.android.model

data class UserItemCard(var user: LiteUser?, var items: List<ClientItem>?)
