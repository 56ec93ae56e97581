/*
 * Posts the user's gender and chosen interest ids, and fetches interest options, over
 * gzip-compressed JSON requests. postInterest passes any non-empty reply to ChannelListConfig to
 * parse and store. fetchInterest parses the reply with Gson into InterestResponse and returns its
 * options. Whenever fetching yields nothing usable or throws, fetchInterest returns the fixed
 * six-entry list default_ instead, and both methods print and swallow every Exception.
 */
package com.wellavio.android.module.splash.model

import com.google.gson.Gson
import com.wellavio.android.common.AppContext
import com.wellavio.android.common.utils.ChannelListConfig
import com.wellavio.android.model.ModelResult
import com.wellavio.android.module.splash.R
import com.ss.android.socialbase.basenetwork.NetworkRequest
import com.ss.android.socialbase.basenetwork.utils.NetworkUtils
import org.json.JSONArray
import org.json.JSONObject

object GuideModel {

    private const val POST_INTEREST_URL = "https://api.example/life/client/app/post_guide_choice"
    private const val FETCH_INTEREST_URL = "https://api.example/life/client/app/get_guide_info"
    /**
     * 51200 bytes, the size limit applied to both requests.
     */
    private const val MAX_LENGTH = 50 * 1024
    var KEY_SUB_TAB_LIST = "sub_tab_list"
    var DEFAULT_SUB_TAB_LIST = ""
    /**
     * Returns nothing; its only lasting effect is the channel list saved from the reply, and a
     * failed or empty reply leaves the stored list untouched.
     */
    fun postInterest(gender: Int, result: List<String>) {
        try {
            val params = JSONObject()
            params.put("gender", gender)
            val selectIds = JSONArray()
            result.forEach { item ->
                selectIds.put(item)
            }
            params.put("chosed_ids", selectIds)
            val response = NetworkRequest.create(POST_INTEREST_URL)
                .setTimeout(-1)
                .setMaxLength(MAX_LENGTH)//默认最大长度为50K
                .setBody(params.toString().toByteArray())
                .setCompressType(NetworkUtils.CompressType.GZIP)//以gzip形式压缩
                .setContentEncoding("gzip")
                .setContentType("application/json; charset=utf-8")
                .execute()?.let {
                    // An empty body is turned into null so it is handled exactly like no reply.
                    if (it.isEmpty()) null else it
                }
            if (response != null) {
                // A null parse result is skipped, so only a reply that ChannelListConfig accepts
                // overwrites the saved channel list.
                val channelListResponse = ChannelListConfig.instance.parseChannelList(response)
                if (channelListResponse != null) {
                    ChannelListConfig.instance.saveChannelList(channelListResponse)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private val default_ = arrayListOf<InterestBean>().apply {
        add(
            InterestBean(
                "102",
                "家居",
                null,
                "res://" + AppContext.getAppContext().packageName + "/" + R.drawable.jiaju
            )
        )
        add(
            InterestBean(
                "107",
                "美食",
                null,
                "res://" + AppContext.getAppContext().packageName + "/" + R.drawable.meishi
            )
        )
        add(
            InterestBean(
                "103",
                "旅行",
                null,
                "res://" + AppContext.getAppContext().packageName + "/" + R.drawable.lvxing
            )
        )
        add(
            InterestBean(
                "104",
                "数码",
                null,
                "res://" + AppContext.getAppContext().packageName + "/" + R.drawable.shuma
            )
        )
        add(
            InterestBean(
                "110",
                "小物",
                null,
                "res://" + AppContext.getAppContext().packageName + "/" + R.drawable.gehu
            )
        )
        add(
            InterestBean(
                "106",
                "书影",
                null,
                "res://" + AppContext.getAppContext().packageName + "/" + R.drawable.shuying
            )
        )
    }

    /**
     * Success is status_code == 0: a reply with status 5 and two options yields ModelResult(false,
     * 5, message, those two options), while a reply with null or empty options falls through to
     * the default list with success true and code 0.
     */
    fun fetchInterest(gender: Int): ModelResult<ArrayList<InterestBean>> {
        try {
            val params = JSONObject()
            params.put("gender", gender)
            val response = NetworkRequest.create(FETCH_INTEREST_URL)
                .setTimeout(-1)
                .setMaxLength(MAX_LENGTH)//默认最大长度为50K
                .setBody(params.toString().toByteArray())
                .setCompressType(NetworkUtils.CompressType.GZIP)//以gzip形式压缩
                .setContentEncoding("gzip")
                .setContentType("application/json; charset=utf-8")
                .execute()?.let {
                    if (it.isEmpty()) null else it
                }
            response?.let {
                val res = Gson().fromJson<InterestResponse>(
                    it,
                    InterestResponse::class.java
                )
                res?.data?.options?.let {
                    if (it.isNotEmpty())
                        return ModelResult(
                            res.status_code == 0,
                            res.status_code,
                            res.status_message,
                            it
                        )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ModelResult(true, 0, "", default_)
    }

    /**
     * Walks the array by index and casts each element to T unchecked, so a wrong T shows up as a
     * ClassCastException inside the action.
     */
    fun <T> JSONArray.forEach(action: (T) -> Unit) {
        for (i in 0 until this.length())
            action.invoke(this.get(i) as T)
    }
}
