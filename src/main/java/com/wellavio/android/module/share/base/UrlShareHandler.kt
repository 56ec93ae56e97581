/*
 * Implements the share menu for a ShareModel with an optional Topic, and supports only sharing and
 * copying the link. Sharing goes through ShareHelper.shareTopic with a wrapper that forwards the
 * result to shareListener. Copying tags share_url with the same three utm pairs that the item
 * handler uses. All three visibility getters return false, and the delete, report and collect
 * actions have empty bodies, so the menu has nothing to run for them.
 */
package com.wellavio.android.module.share.base

import android.app.Activity
import com.bytedance.common.utility.a.a_2
import com.bytedance.frameworks.baselib.network.http.util.g
import com.wellavio.android.common.ui.ToastManager
import com.wellavio.android.model.ShareModel
import com.wellavio.android.model.Topic
import com.wellavio.android.module.share.R
import com.wellavio.android.module.share.presenter.ShareResultCallback
import com.wellavio.android.moblog.LogDataWrapper
import com.ss.android.share.sdk.channel.ShareChannel

/**
 * Handler to share a url.
 */
class UrlShareHandler(
    private val shareModel: ShareModel?,
    private val topic: Topic?,
    private val logData: LogDataWrapper?,
    private val pageName: String?,

    ) : ShareMenuHandler {

    /**
     * Read only when a result arrives, so it can be set after shareTo.
     */
    var shareListener: ShareResultCallback? = null

    override fun shareTo(activity: Activity, type: ShareChannel) {
        //todo 只有分享的话 直接传一个url、title、content过去就好。
        if (shareModel == null) {
            // Without a model nothing can be shared; a topic alone is not enough.
            ToastManager.showResId(activity, R.string.share_fail)
            return
        }

        val listener = object : ShareResultCallback {
            override fun onResult(isForward: Boolean) {
                shareListener?.onResult(isForward)
            }
        }
        // The topic may be null here; it is passed to ShareHelper as it is.
        ShareHelper.shareTopic(activity, shareModel, type, logData, topic, listener, pageName)
    }

    override fun copyLink(activity: Activity) {
        // With a null model this does nothing, not even show a toast.
        shareModel?.run {
            val description = activity.getString(R.string.clip_title)
            // share_url is handed to g and tagged with the utm pairs, and the value from link.a()
            // then goes to a_2.a together with the clip title.
            val link = g(share_url).apply {
                a("utm_source", "copy_link")
                a("utm_campaign", "client_share")
                a("utm_medium", "android")
            }
            a_2.a(activity, description, link.a())
        }
    }

    override fun isDeleteVisible(): Boolean {
        // topic 目前不支持  删除、举报、收藏
        return false
    }

    /**
     * Left empty to satisfy ShareMenuHandler; the matching getter returns false, as do those for
     * report and collect.
     */
    override fun deleteItem(activity: Activity) {
    }

    override fun isReportVisible(): Boolean {
        // topic 目前不支持  删除、举报、收藏
        return false
    }

    override fun reportItem(activity: Activity) {
    }

    override fun isCollectionVisible(): Boolean {
        // topic 目前不支持  删除、举报、收藏
        return false
    }

    override fun setCollected(activity: Activity, collect: Boolean) {
    }
}
