/*
 * Read-only bound property reference to mItem on an AbsFeedViewHolder, giving its name, owner and
 * getter signature; get reads the field from the receiver on each call.
 */
package com.wellavio.android.life.basefeed.view

import kotlin.jvm.internal.PropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class ImpressionItemRef(receiver: AbsFeedViewHolder) : PropertyReference0(receiver) {
    override fun getName(): String = "mItem"
    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(AbsFeedViewHolder::class.java)
    override fun getSignature(): String = "getMItem()Lcom/wellavio/android/life/basefeed/FeedViewItem;"
    override fun get(): Any? {
        return (receiver as AbsFeedViewHolder).mItem
    }
}
