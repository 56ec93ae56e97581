/*
 * Works exactly like JsMsgHandlerConfig2: get and set go through the receiver cast to
 * JsMsgHandler, and a null receiver throws at !!. name, owner and signature report mAppInfoMethod.
 */
package com.wellavio.android.module.web

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

// Bound reference to JsMsgHandler.mAppInfoMethod
internal class JsMsgHandlerOnJsConfigLoaded1(receiver: JsMsgHandler?) :
    MutablePropertyReference0(receiver) {
    override fun get(): AppInfoMethod? {
        return (receiver as JsMsgHandler?)!!.mAppInfoMethod
    }

    override fun set(value: Any?) {
        (receiver as JsMsgHandler?)!!.mAppInfoMethod = value as AppInfoMethod?
    }

    override val name: String get() {
        return "mAppInfoMethod"
    }

    override fun getOwner(): KDeclarationContainer {
        return (JsMsgHandler::class)
    }

    /**
     * The JVM-style signature names the getter and its AppInfoMethod return type.
     */
    override fun getSignature(): String {
        return "getMAppInfoMethod()Lcom/wellavio/android/module/web/AppInfoMethod;"
    }
}
