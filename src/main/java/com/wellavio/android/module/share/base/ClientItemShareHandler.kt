/*
 * Implements the share menu for one ClientItem. The visibility getters return the constructor
 * flags. Each action first checks that the item is present, then shares through ShareHelper,
 * copies a tagged link, or asks for confirmation before calling PersonService to delete or report
 * the item. A deletion result is pushed to the feed, detail and fixed-list services, and
 * collecting goes through DetailDelegateService after a login check. Every toast raised from a
 * server callback is posted with runOnUiThread, and the activity property must be set before
 * setCollected runs, because that method uses the property rather than its own parameter.
 */
package com.wellavio.android.module.share.base

import android.app.Activity
import com.bytedance.common.utility.a.a_2
import com.bytedance.frameworks.baselib.network.http.util.g
import com.wellavio.android.auto.DetailDelegateService_Proxy
import com.wellavio.android.auto.FeedDelegateService_Proxy
import com.wellavio.android.auto.FixedListServiceDelegate_Proxy
import com.wellavio.android.auto.LoginService_Proxy
import com.wellavio.android.auto.PersonService_Proxy
import com.wellavio.android.common.AppContext
import com.wellavio.android.common.ui.ToastManager
import com.wellavio.android.common.ui.dialog.AlertDialogBuilder
import com.wellavio.android.common.utils.PreferenceCache
import com.wellavio.android.model.ClientItem
import com.wellavio.android.model.share.UserReportRequest
import com.wellavio.android.module.share.R
import com.wellavio.android.module.share.presenter.ShareResultCallback
import com.wellavio.android.moblog.LogDataWrapper
import com.wellavio.android.tcache.callback.Logger2
import com.ss.android.share.sdk.channel.ShareChannel

/**
 * Handler to deal with share, copy link, delete, collect and report actions for a client item.
 */
class ClientItemShareHandler(
    private val clientItem: ClientItem?,
    private val shareEnabled: Boolean,
    private val collectEnabled: Boolean,
    private val reportEnabled: Boolean,
    private val reportSource: UserReportRequest.ReportSource,
    private val logData: LogDataWrapper?,
    private val pageName: String?
) : ShareMenuHandler {

    /**
     * Read only when a share result arrives, so it can be assigned or replaced after shareTo has
     * started.
     */
    var shareListener: ShareResultCallback? = null
    /**
     * Used by setCollected for the login redirect and its toasts; every other action uses the
     * activity passed to it.
     */
    var activity: Activity? = null

    private val maxFileSize = 500 * 1024
    /**
     * Collection state read once from the item's relation at construction, and null when the item
     * or its relation is absent. Nothing in this class writes it afterward.
     */
    private var collected: Boolean? = clientItem?.item_relation?.is_collected


    override fun isReportVisible(): Boolean {
        return reportEnabled
    }

    override fun isCollectionVisible(): Boolean {
        return collectEnabled
    }

    /**
     * Delete visibility follows shareEnabled; there is no separate delete flag.
     */
    override fun isDeleteVisible(): Boolean {
        return shareEnabled
    }


    override fun shareTo(activity: Activity, type: ShareChannel) {
        // A null item cannot be shared, so the failure toast is shown and ShareHelper is never
        // called.
        if (clientItem == null) {
            ToastManager.showResId(activity, R.string.share_fail)
            return
        }
        // Wrapper that looks up shareListener at result time rather than capturing it now.
        val listener = object : ShareResultCallback {
            override fun onResult(success: Boolean) {
                shareListener?.onResult(success)
            }
        }

        ShareHelper.shareItem(activity, clientItem, type, logData, listener, pageName)
    }

    override fun copyLink(activity: Activity) {
        clientItem?.run {
            // A missing share block leaves content null, and that value is still handed to g.
            val content = if (share != null) share!!.share_url else null
            val description = activity.getString(R.string.clip_title)
            // The three utm pairs tag the copied link's source, campaign and platform. The value
            // from link.a() is then passed with the localized clip title to a_2.a.
            val link = g(content).apply {
                a("utm_source", "copy_link")
                a("utm_campaign", "client_share")
                a("utm_medium", "android")
            }
            a_2.a(activity, description, link.a())
        }
    }

    override fun deleteItem(activity: Activity) {
        clientItem?.run {
            val itemId = item_id
            // Nothing is sent until the user confirms; the negative button only dismisses the
            // dialog.
            AlertDialogBuilder(activity, R.style.CustomAlertDialogBlackWhite)
                .setMessage("是否确认删除？")
                .setPositiveButton("删除") { _, _ ->
                    PersonService_Proxy.INSTANCHE.delete(itemId, object : Logger2<Boolean>() {
                        // Each logEntry call, whatever its success argument, shows the success
                        // toast on the UI thread and then tells the feed, the detail page and the
                        // fixed list to drop the item.
                        override fun logEntry(success: Boolean, vararg params: Any?) {
                            activity.runOnUiThread {
                                ToastManager.showResId(activity, R.string.delete_success)
                            }
                            // 更新 feed 列表
                            FeedDelegateService_Proxy.INSTANCE.deleteFeedItem(itemId)
                            //通知详情页已删除
                            DetailDelegateService_Proxy.INSTANCHE.notifyItemChanged(itemId, 7)
                            //更新固定列表
                            FixedListServiceDelegate_Proxy.INSTANCE.deleteItem(itemId)
                        }

                        // A failure shows the server message only in debug builds and only when
                        // the message has text; in release builds it shows nothing.
                        override fun log(code: Int, errorMsg: String, vararg params: Any?) {
                            activity.runOnUiThread {
                                if (AppContext.getInstance().isDebug() && errorMsg.isNotBlank()) {
                                    ToastManager.showCentered(activity, errorMsg)
                                }
                            }
                        }
                    })
                }
                .setNegativeButton("取消", null)
                .show()
        }
    }

    override fun setCollected(activity: Activity, collect: Boolean) {
        // A logged-out user is sent to login, and no toast or request follows.
        if (!PersonService_Proxy.INSTANCHE.isLogin()) {
            LoginService_Proxy.INSTANCE.goToLoginActivity(this.activity, "click_favourite", "detail", "detail")
            return
        }
        if (collect) {
            // The hint toast is limited to the first three collects, counted in the default prefs
            // across launches. For example, with a stored count of 2 the hint shows and 3 is
            // written; every later collect shows collection_success instead.
            val sharedPreferences = PreferenceCache.getInstance().getPrefs("default")
            val hasToastAlready = sharedPreferences.getInt("collection_hint_times", 0)
            if (hasToastAlready < 3) {
                ToastManager.showResId(this.activity, R.string.share_collection_hint)
                sharedPreferences.edit().putInt("collection_hint_times", hasToastAlready + 1).apply()
            } else {
                ToastManager.showResId(this.activity, R.string.collection_success)
            }
        } else {
            ToastManager.showResId(this.activity, R.string.cancel_collection_success)
        }
        // The toasts above appear before the request is made and do not depend on its result. A
        // null item skips the request, but its toast has already been shown.
        clientItem?.run {
            DetailDelegateService_Proxy.INSTANCHE.collectionItem(item_id, collect)
        }
    }

    override fun reportItem(activity: Activity) {
        clientItem?.run {
            val itemId = item_id
            AlertDialogBuilder(activity, R.style.CustomAlertDialogBlackWhite)
                .setMessage("举报该内容？")
                .setPositiveButton("举报") { _, _ ->
                    PersonService_Proxy.INSTANCHE.report(
                        itemId, UserReportRequest.ReportType.ITEM, reportSource, object : Logger2<Boolean>() {
                            // Shows the success toast on every logEntry call. Unlike deletion, no
                            // list or detail page is updated after a report.
                            override fun logEntry(success: Boolean, vararg params: Any?) {
                                activity.runOnUiThread {
                                    ToastManager.showResId(activity, R.string.report_success)
                                }

                            }

                            // Same debug-only error toast as in deletion.
                            override fun log(code: Int, errorMsg: String, vararg params: Any?) {
                                activity.runOnUiThread {
                                    if (AppContext.getInstance().isDebug() && errorMsg.isNotBlank()) {
                                        ToastManager.showCentered(activity, errorMsg)
                                    }
                                }
                            }
                        })
                }
                .setNegativeButton("取消", null)
                .show()
        }
    }

    /**
     * Reports false when the item carried no collection state.
     */
    fun isCollected(): Boolean = collected ?: false

}
