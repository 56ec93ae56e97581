/*
 * Loads trending searches off the caller's thread and reports them to a HotSearchListener.
 * loadHotSearch submits a Callable that calls SearchRepoService.requestTrending, tagged with
 * messageWhat; the result reaches handleResult as a Message, which checks the tag and payload type
 * before handleTrendingResult caches successful data and calls the listener.
 */
package com.mitanex.android.search.presenter

import android.app.Activity
import android.os.Message
import com.mitanex.android.search.HotSearchListener
import com.mitanex.android.search.service.SearchRepoService
import com.wellavio.android.common.utils.task.TaskPresenter
import com.wellavio.android.model.ModelResult
import com.wellavio.android.model.thrift.search.SearchTrendingResponse
import java.util.concurrent.Callable

class SearchTrendingPresenter(private val activity: Activity) : TaskPresenter<HotSearchListener>() {

    private val tag = "SearchTrendingPresenter"

    /**
     * Holds the last successfully loaded response and stays null until a success arrives with
     * non-null data.
     */
    private var trendingResponse: SearchTrendingResponse? = null

    override fun handleResult(message: Message?) {
        // A null message throws here, and a message with any other what is ignored without calling
        // the listener.
        if (message!!.what == messageWhat) {
            if (message.obj is ModelResult<*>) {
                (message.obj as? ModelResult<SearchTrendingResponse>)?.let { modelResult ->
                    handleTrendingResult(modelResult)
                } ?: listener.onLoadHotSearchFail("error result")
            } else {
                listener.onLoadHotSearchFail("empty result")
            }
        }
    }

    private fun handleTrendingResult(modelResult: ModelResult<SearchTrendingResponse>) {
        if (modelResult.isSuccess) {
            // A success carrying null data sets nothing and calls neither listener method.
            modelResult.data?.let {
                trendingResponse = it
                listener.onLoadHotSearchSuccess(it)
            }
        } else {
            listener.onLoadHotSearchFail(modelResult.message)
        }
    }

    fun loadHotSearch() {
        submitTask(Callable {
            return@Callable SearchRepoService.requestTrending(getActivity())
        }, messageWhat)
    }

    protected fun getActivity(): Activity {
        return activity
    }

    companion object {

        // Message "what" used for the trending search task result
        val messageWhat = 1
    }
}
