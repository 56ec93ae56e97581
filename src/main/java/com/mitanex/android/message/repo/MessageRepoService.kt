/*
 * Singleton facade over MessageRepoManager: init supplies the context it needs, loadNewer uses
 * direction 2 (which resets the key's state first) and loadOlder uses direction 1 for the given
 * key.
 */
package com.mitanex.android.message.repo

import android.content.Context
import com.wellavio.android.common.utils.LoadKey
import com.wellavio.android.model.ModelResult
import com.wellavio.android.model.thrift.message.Message

public class MessageRepoService private constructor() {

    fun init(context: Context) {
        MessageRepoManager.setContext(context)
    }

    fun loadNewer(key: LoadKey, msgType: Int): ModelResult<List<Message>>? {
        return MessageRepoManager.loadMessages(key.key, 2, msgType)
    }

    fun loadOlder(key: LoadKey, msgType: Int): ModelResult<List<Message>>? {
        return MessageRepoManager.loadMessages(key.key, 1, msgType)
    }

    fun createKey(): LoadKey {
        return MessageRepoManager.createKey()
    }

    companion object {
        /**
         * Created on first access under a lock, so all callers share one instance.
         */
        val instance: MessageRepoService by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { MessageRepoService() }
    }
}
