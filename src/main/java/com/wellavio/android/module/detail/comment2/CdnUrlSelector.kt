/*
 * Picks one CDN host for item-detail requests by probing every candidate host in parallel.
 * Candidates come from a JSON array inside the common settings and are rebuilt through
 * setCdnUrlList, which appends the default host when the list is empty or the search does not find
 * it. selectHost starts one thread per candidate, and each thread sends a HEAD request for the
 * given path. A thread that gets 200 writes its host into selectedHost and counts a latch down,
 * while the caller waits at most one second and then returns whatever selectedHost holds. With an
 * empty list no probe starts, and the default host comes back after the full wait.
 */
package com.wellavio.android.module.detail.comment2

import android.content.Context
import com.bytedance.common.utility.Logger
import com.wellavio.android.auto.SettingService_Proxy
import com.wellavio.android.common.settings.SettingsKeys
import com.ss.android.socialbase.basenetwork.ServerAddress
import logging.core.Logger2
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.ArrayList
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class CdnUrlSelector {

    /**
     * Starts at the default host, so selectHost returns it when no probe answers 200 within the
     * wait.
     */
    private var selectedHost = getDefaultHost()
    /**
     * Candidate hosts, filled by loadCdnUrlList and setCdnUrlList and iterated by selectHost.
     */
    private val cdnUrlList = ArrayList<String>()
    private val TAG = "DetailNetSetting"

    companion object {
        private val defaultHost = "cdn.example"
        fun getDefaultHost(): String {
            return defaultHost
        }

        private var instance: CdnUrlSelector? = null
        /**
         * Creates the shared selector on first use; the context argument is not read, so callers
         * may pass null.
         */
        @Synchronized fun getOrCreate(context: Context?): CdnUrlSelector {
            if (instance == null) {
                instance = CdnUrlSelector()
            }
            return instance!!
        }
    }

    fun resolveUrl(url: String): String {
        return selectHost(url)
    }

    /**
     * Appends every string of the cdnDetailDomain array from lifeCommonSettings, then rebuilds the
     * list through setCdnUrlList so the default host is ensured. A JSONException stops the copy
     * partway, but setCdnUrlList still runs with whatever was added.
     */
    fun loadCdnUrlList() {
        try {
            val lifeCommonSettings = SettingService_Proxy.INSTANCE.getValue(SettingsKeys.lifeCommonSettings, JSONObject())
            var cdnUrlList: JSONArray? = null
            // A missing setting or array leaves the local null, so nothing is added and the log
            // prints "null".
            lifeCommonSettings?.apply {
                cdnUrlList = this.optJSONArray(SettingsKeys.cdnDetailDomain)
            }

            cdnUrlList?.let {
                for (index in 0 until it.length()) {
                    this.cdnUrlList.add(it.getString(index))
                }
            }
            Logger2.tag(TAG).info(cdnUrlList?.length().toString())
        } catch (e: JSONException) {
            Logger2.tag(TAG).error(e)
        }
        // a copy, since setCdnUrlList clears its own list before copying
        setCdnUrlList(ArrayList(this.cdnUrlList))
    }

    fun setCdnUrlList(list: List<String>) {
        this.cdnUrlList.clear()
        for (index in 0 until list.size) {
            this.cdnUrlList.add(list[index])
        }
        Logger.d("setCdnDetailUrlList", this.cdnUrlList.size.toString())

        //兜底方案：当CDN接口没有下发URL的时候，使用该默认的URL 或者 默认的URL没有包含在内时，将兜底的加入进去，防止失败
        if (this.cdnUrlList.isEmpty() || Collections.binarySearch(this.cdnUrlList, getDefaultHost()) < 0) {
            this.cdnUrlList.add(getDefaultHost())
        }
    }

    //多线程异步请求所有的URL，谁先成功就用谁
    fun selectHost(url: String): String {
        // A count of one: the first host answering 200 releases the waiting caller, and later
        // countDown calls have no effect.
        val verifySignLatch = CountDownLatch(1)

        for (verifyHost in cdnUrlList) {
            // One new thread per candidate; the threads are not joined and keep running after this
            // method returns.
            Thread(Runnable {
                try {
                    // url is a path beginning with "/", for example
                    // "/life/client/item/cdndetail/42".
                    // Probed through the host mapping of the network client, like every other request.
                    val uri = URL(ServerAddress.map("https://$verifyHost$url"))
                    val conn = uri.openConnection() as HttpURLConnection
                    conn.requestMethod = "HEAD"
                    val code = conn.responseCode
                    // Non-200 codes and IOExceptions leave selectedHost and the latch untouched,
                    // so that host is simply passed over.
                    if (code == 200) {
                        selectedHost = verifyHost
                        verifySignLatch.countDown()
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }).start()
        }

        try {
            // On timeout or interruption the method goes on with selectedHost as it stands, which
            // is an earlier choice or the default host.
            verifySignLatch.await(1, TimeUnit.SECONDS)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        Logger2.tag(TAG).info("selectUrlExists url$selectedHost")
        return selectedHost
    }
}
