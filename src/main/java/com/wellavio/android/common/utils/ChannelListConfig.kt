/*
 * Supplies the list of feed channels, taking it from the network, from a saved preference entry or
 * from a built-in JSON config. fetchChannelList requests the list, then parses a status-wrapped
 * reply with Gson. It falls back to the built-in config when the reply is empty, unparsable or not
 * successful. Fetching does not store anything: a caller must pass the result to saveChannelList
 * before loadChannelList or loadChannelJson can return it instead of the built-in JSON. The outer
 * object holds the tag, preference names and default JSON, and the manager reads them through
 * getters.
 */
package com.wellavio.android.common.utils

import logging.core.Logger2
import com.bytedance.ies.utility.SharedPrefHelper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.wellavio.android.common.AppContext
import com.wellavio.android.model.ChannelListResponse
import com.wellavio.android.model.ResponseWrapper
import com.ss.android.socialbase.basenetwork.NetworkRequest

object ChannelListConfig {

    private val tag: String = "TabListFetcher"



    /**
     * Key of the entry inside the preference file named by channelListKey; saving and both load
     * methods use this same key.
     */
    private const val subTabListKey: String = "sub_tab_list"

    /**
     * Name of the shared-preferences file that holds the saved list.
     */
    private const val channelListKey: String = "channel_list_sp"


    /**
     * Built-in fallback config with two channels and default_channel 1, plus a longer
     * topic_channels list with default_topic_channel 1.
     */
    private var channelConfigJson: String =
        "{\"channels\":[{\"list_id\": 1, \"list_name\": \"推荐\", \"event_name\": \"feed\",\"page\": \"feed\"},{\"list_id\": 2, \"list_name\": \"关注\", \"event_name\": \"follow\",\"page\": \"follow\",\"tag\": \"follow\"}],\"default_channel\":1,\"topic_channels\":[{\"list_id\": 1, \"list_name\": \"推荐\", \"event_name\": \"feed\",\"page\": \"feed\"},{\"list_id\": 2, \"list_name\": \"关注\", \"event_name\": \"follow\",\"page\": \"follow\",\"tag\": \"follow\"},{\"list_id\": 3, \"list_name\": \"家居\", \"event_name\": \"household\",\"page\": \"channel\"},{\"list_id\": 4, \"list_name\": \"美食\", \"event_name\": \"cate\",\"page\": \"channel\"},{\"list_id\": 5, \"list_name\": \"旅行\", \"event_name\": \"travel\",\"page\": \"channel\"},{\"list_id\": 6, \"list_name\": \"数码\", \"event_name\": \"digital\",\"page\": \"channel\"},{\"list_id\": 10, \"list_name\": \"小物\", \"event_name\": \"personalcare\",\"page\": \"channel\"},{\"list_id\": 7, \"list_name\": \"书影\", \"event_name\": \"bookfilm\",\"page\": \"channel\"}],\"default_topic_channel\":1}"

    /**
     * Shared manager instance; the internal constructor means code outside the module gets the
     * manager only through this field.
     */
    val instance: ChannelListManager = ChannelListManager()

    private val defaultChannelJson
        get() = channelConfigJson


    class ChannelListManager internal constructor() {
        val tag: String
            get() {
                return ChannelListConfig.tag
            }
        val defaultChannelJson
            get() = ChannelListConfig.defaultChannelJson
        private val channelListRequestPath: String = "https://api.example/life/client/app/channel_list"

        val channelListKey: String
            get() {
                return ChannelListConfig.channelListKey
            }
        val subTabListKey: String
            get() {
                return ChannelListConfig.subTabListKey
            }

        // 发起Channel列表的网络请求
        fun fetchChannelList(): ChannelListResponse? {
            Logger2.withTag(this.tag).info("try fetch channel_list from net")
            // The reply body is capped via maxLength(1024); a null or empty body skips parsing.
            val response = NetworkRequest.create(channelListRequestPath).maxLength(1024).execute()
            var channelConfigListResponse: ChannelListResponse? = null
            if (response?.isNotEmpty() == true) {
                channelConfigListResponse = parseChannelList(response)
            }
            // A parse failure or a non-zero status_code leaves null here, so the built-in list is
            // returned instead.
            if (channelConfigListResponse == null) {
                channelConfigListResponse = getDefaultChannelList()
            }
            return channelConfigListResponse
        }


        // 解析网络请求回来的ChannelList
        fun parseChannelList(jsonStr: String): ChannelListResponse? {
            // The TypeToken subclass keeps the generic ResponseWrapper<ChannelListResponse> type
            // for Gson at runtime; a plain class literal would lose the inner type.
            val responseWrapper: ResponseWrapper<ChannelListResponse>? = Gson().fromJson(jsonStr, ChannelListTypeToken().type)
            responseWrapper?.let {
                Logger2.withTag(tag).info("parse channel_list response,status_code = ${it.status_code},status_message = ${it.status_message},channel_list = ${it.data}")
                // Only status_code 0 counts as success; any other code returns null even when data
                // is present.
                if (it.status_code == 0) {
                    return it.data
                }
            }
            return null
        }

        private class ChannelListTypeToken : TypeToken<ResponseWrapper<ChannelListResponse>>()


        fun saveChannelList(response: ChannelListResponse) {
            AppContext.getContext().let {
                // Stores the whole response as JSON, which loadChannelList and loadChannelJson
                // later read back.
                SharedPrefHelper.from(it, channelListKey).putString(subTabListKey, Gson().toJson(response))
            }
        }

        fun loadChannelList(): ChannelListResponse {
            val channelListJson = AppContext.getContext().let {
                // Uses the built-in JSON when nothing has been saved yet.
                SharedPrefHelper.from(it, channelListKey).getString(subTabListKey, defaultChannelJson)
            }
            return Gson().fromJson(channelListJson, ChannelListResponse::class.java)
        }

        /**
         * Does the same lookup as loadChannelList but returns the raw JSON string without parsing
         * it.
         */
        fun loadChannelJson(): String {
            return AppContext.getContext().let {
                SharedPrefHelper.from(it, channelListKey).getString(subTabListKey, defaultChannelJson)
            }
        }

        fun getDefaultChannelList(): ChannelListResponse? {
            // Parses the built-in config again on each call, so every caller gets a new object.
            return Gson().fromJson(defaultChannelJson, ChannelListResponse::class.java)
                ?.also { return it }
        }
    }


}
