/*
 * Holds a nullable user, ExtensiveGoodsItem list and ClientItem together.
 */
package com.wellavio.android.model

data class CommunityCollectGoods(var user: LiteUser?,
                                 var goods: List<ExtensiveGoodsItem>?,
                                 var recommend_item: ClientItem?)
