/*
 * Implements MessageProvider as a singleton that forwards to other services. Loading goes to
 * MessageRepoService.instance, event tracking to EventTracker, and schema handling to
 * SchemaService_Proxy.
 */
package com.mitanex.android.message

import android.app.Activity
import com.wellavio.android.auto.SchemaService_Proxy
import com.wellavio.android.common.callback.EventTracker
import com.wellavio.android.common.utils.LoadKey
import com.wellavio.android.model.ModelResult
import com.wellavio.android.model.thrift.message.Message
import com.mitanex.android.message.repo.MessageRepoService
import org.json.JSONObject

object MessageBridge : MessageProvider {
    override fun getLoader(): LoadKey {
        return MessageRepoService.instance.createKey()
    }

    /**
     * Loads newer messages for the given key and type, while getMoreMessages loads older ones;
     * either may return null.
     */
    override fun getMessages(key: LoadKey, msgType: Int): ModelResult<List<Message>>? {
        return MessageRepoService.instance.loadNewer(key, msgType)
    }

    override fun getMoreMessages(key: LoadKey, msgType: Int): ModelResult<List<Message>>? {
        return MessageRepoService.instance.loadOlder(key, msgType)
    }

    override fun sendEvent(tag: String, obj: JSONObject) {
        EventTracker.getInstance().sendEvent(tag, obj)
    }

    override fun handleSchema(activity: Activity, schema: String, isPush: Boolean):Int {
       return  SchemaService_Proxy.INSTANCE.handleSchema(activity, schema, false)
    }
}
