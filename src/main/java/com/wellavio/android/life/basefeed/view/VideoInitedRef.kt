/*
 * Bound property reference over mVideo of a BaseFeedVideoContent that gives its name, owner class
 * and getter signature. get reads the field from the receiver and set stores into it, casting, so
 * a value that is neither a FeedBindRef nor null throws ClassCastException.
 */
package com.wellavio.android.life.basefeed.view

import com.wellavio.android.life.basefeed.FeedBindRef
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

//取视频
internal class VideoInitedRef(receiver: BaseFeedVideoContent) : MutablePropertyReference0(receiver) {
    override fun getName(): String = "mVideo"
    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(BaseFeedVideoContent::class.java)
    override fun getSignature(): String = "getMVideo()Lcom/wellavio/android/life/basefeed/FeedBindRef;"
    override fun get(): Any? {
        return (receiver as BaseFeedVideoContent).mVideo
    }

    override fun set(value: Any?) {
        (receiver as BaseFeedVideoContent).mVideo = value as FeedBindRef?
    }
}
