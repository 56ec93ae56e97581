/*
 * Fetches one page of notifications from the notify endpoint and turns the JSON into a
 * ModelResult. Gson parses the response body into a MessageResponseWrapper. Only a status_code of
 * 0 gives a result that carries the wrapper's data; every other path returns the shared network
 * error result.
 */
package com.mitanex.android.message.repo

import android.content.Context
import com.bytedance.frameworks.baselib.network.http.util.UrlBuilder
import com.google.gson.Gson
import com.wellavio.android.common.utils.ErrorLogger
import com.wellavio.android.model.ModelResult
import com.wellavio.android.model.thrift.message.MessageResponse
import com.wellavio.android.model.thrift.message.MessageResponseWrapper
import com.ss.android.socialbase.basenetwork.NetworkRequest
import logging.core.Logger2

object MessageNetworkHelper {

    private val TAG = "MessageNetworkHelper"

    fun fetchMessages(context: Context, cursor: Long, direction: Int, msgType: Int): ModelResult<MessageResponse> {

        Logger2.tag(TAG)
            .debug("getMessages() called with: context = [" + context + "], cursor = [" + cursor + "], direction = [" + direction + "], msgType = [" + msgType + "]")
        val urlBuilder = UrlBuilder("https://api.service.example/life/client/notify/load_notify")
        urlBuilder.addParam("cursor", cursor)
        urlBuilder.addParam("direction", direction)
        urlBuilder.addParam("msg_type", msgType)
        val result = NetworkRequest.create(
            urlBuilder.build()
        )
            .maxLength(1024 * 500)
            .let {
                it.execute()
            }
        if (result != null) {
            // Gson throws on malformed JSON; this method does not catch it, so the exception
            // reaches the caller.
            val messageResponse = Gson().fromJson<MessageResponseWrapper>(
                result,
                MessageResponseWrapper::class.java
            )
            if (messageResponse != null) {
                Logger2.tag(TAG)
                    .info("message response status_code = %d status_message = %s", messageResponse.status_code, messageResponse.status_message)
                // Because of this status_code 0 filter, the ModelResult built below is always
                // marked successful.
                var wrapper = messageResponse.takeIf { it.status_code == 0 }
                if (wrapper != null) {
                    return ModelResult<MessageResponse>(wrapper.status_code == 0, wrapper.status_code, wrapper.status_message, wrapper.data)
                }

            }
        }
        // Reached when execute returns null, parsing yields null, or status_code is non-zero.
        return ErrorLogger.INSTANCE.networkErrorResult()

    }
}
