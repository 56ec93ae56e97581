/*
 * Bound property reference to rootView on a BaseFeedVideoContent, exposing its name, owner class
 * and getter signature. get returns the receiver's FrameLayout and set assigns one; a value that
 * is neither a FrameLayout nor null throws ClassCastException.
 */
package com.wellavio.android.life.basefeed.view

import android.widget.FrameLayout
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class RootViewRef(receiver: BaseFeedVideoContent) : MutablePropertyReference0(receiver) {
    override fun getName(): String = "rootView"
    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(BaseFeedVideoContent::class.java)
    override fun getSignature(): String = "getRootView()Landroid/widget/FrameLayout;"
    override fun get(): Any? {
        return (receiver as BaseFeedVideoContent).rootView
    }

    override fun set(value: Any?) {
        (receiver as BaseFeedVideoContent).rootView = value as FrameLayout?
    }
}
