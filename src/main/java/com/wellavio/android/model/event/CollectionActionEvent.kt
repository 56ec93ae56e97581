/*
 * Pairs an item id with an integer action type code.
 */
package com.wellavio.android.model.event

data class CollectionActionEvent (val itemId:Long,
                                  val actionType:Int)
