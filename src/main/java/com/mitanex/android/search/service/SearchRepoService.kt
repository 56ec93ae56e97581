/*
 * Fetches trending searches and turns the wrapped JSON reply into a ModelResult. The early guard
 * and a null parse both return ErrorLogger's network error result; otherwise the wrapper's status
 * code decides success.
 */
package com.mitanex.android.search.service

import android.app.Activity
import b.a.a_2
import com.bytedance.frameworks.baselib.network.http.util.g
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.wellavio.android.common.utils.ErrorLogger
import com.wellavio.android.model.ModelResult
import com.wellavio.android.model.ResponseWrapper
import com.wellavio.android.model.thrift.search.SearchTrendingResponse
import com.ss.android.socialbase.basenetwork.c_2
import com.ss.android.socialbase.basenetwork.utils.NetworkUtils

object SearchRepoService {

    // Gson type of the wrapped trending response
    class ResponseTypeToken : TypeToken<ResponseWrapper<SearchTrendingResponse>>()

    fun requestTrending(context: Activity): ModelResult<SearchTrendingResponse> {
        if (!NetworkUtils.b(context)) {
            return ErrorLogger.INSTANCE.networkErrorResult()
        }
        val request =
            c_2.a(g("http://api.example/life/client/search/trending").a())
                .b(50 * 1024).p()
        /**
         * Malformed JSON makes Gson throw here, and this method does not catch the exception.
         */
        val response =
            Gson().fromJson<ResponseWrapper<SearchTrendingResponse>>(
                request,
                ResponseTypeToken().type
            )
        if (response != null) {
            a_2.a("SearchRepoService")
                .c("message response status_code = %d status_message = %s", response.status_code, response.status_message)
            // Only status_code 0 counts as success; a code of 5, for example, gives isSuccess
            // false with code 5 and status_message, which the presenter passes to
            // onLoadHotSearchFail.
            return ModelResult<SearchTrendingResponse>(
                response.status_code == 0, response.status_code,
                response.status_message, response.data
            )
        }
        return ErrorLogger.INSTANCE.networkErrorResult()
    }
}
