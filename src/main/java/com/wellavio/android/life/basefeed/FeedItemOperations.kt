/*
 * Turns taps on feed cells into navigation, network requests and analytics events. The default
 * methods of FeedActionHandler read the FeedData inside a FeedWrapper and branch on its cell_type.
 * From that they take the item, community item, card user or a caller-supplied LiteUser and pass
 * its ids to a service proxy. LogDataCache is the shared state: log data is looked up per
 * fragment, and several actions write the cell's log_pb into it as the channel. Like, unlike and
 * favourite requests need a logged-in user; otherwise the login screen opens and no request is
 * sent.
 */
package com.wellavio.android.life.basefeed

import android.app.Activity
import android.content.Context
import android.util.Pair
import android.view.View
import com.wellavio.android.auto.DetailDelegateService_Proxy
import com.wellavio.android.auto.ExtenGoodService_Proxy
import com.wellavio.android.auto.FeedDelegateService_Proxy
import com.wellavio.android.auto.FixedListServiceDelegate_Proxy
import com.wellavio.android.auto.GoDetailService_Proxy
import com.wellavio.android.auto.LoginService_Proxy
import com.wellavio.android.auto.MainService_Proxy
import com.wellavio.android.auto.PersonService_Proxy
import com.wellavio.android.auto.ShareServiceDelegate_Proxy
import com.wellavio.android.auto.TopicService_Proxy
import com.wellavio.android.auto.route.TopicRouteBuilder
import com.wellavio.android.common.ActivityMenuHelper
import com.wellavio.android.common.AppContext
import com.wellavio.android.common.callback.EventTracker
import com.wellavio.android.common.callback.LogDataCache
import com.wellavio.android.common.ui.ToastManager
import com.wellavio.android.model.ClientItem
import com.wellavio.android.model.ExtensiveGoodsItem
import com.wellavio.android.model.FeedData
import com.wellavio.android.model.FetchFeedRankResponse
import com.wellavio.android.model.LiteUser
import com.wellavio.android.model.ModelResult
import com.wellavio.android.model.share.UserReportRequest
import com.wellavio.android.module.concurrent.MainThreadHelper
import com.wellavio.android.tcache.callback.Callback
import logging.core.Logger2 as Logger
import org.json.JSONObject

/**
 * Declares no members of its own; all behaviour sits in the two nested interfaces.
 */
interface FeedItemOperations {

    /**
     * Listener that a FeedActionHandler receives through setFeedLoadCallback. The tag variants
     * carry a String tag where the list variants carry the FeedData list, and all four success
     * methods also pass an untyped extra and a nullable ModelResult.
     */
    interface FeedLoadCallback {
        /**
         * Delivers a FetchFeedRankResponse on its own, separate from the refresh and load-more
         * results.
         */
        fun onRankLoaded(response: FetchFeedRankResponse)

        /**
         * Refresh outcome reported as a tag rather than as a list; extra and result are passed
         * through unchanged.
         */
        fun onRefreshTagSuccess(tag: String, extra: Any?, result: ModelResult<*>?)

        /**
         * Refresh outcome carrying the loaded FeedData list.
         */
        fun onRefreshSuccess(list: List<FeedData>, extra: Any?, result: ModelResult<*>?)

        /**
         * Load-more counterpart of onRefreshTagSuccess.
         */
        fun onLoadMoreTagSuccess(tag: String, extra: Any?, result: ModelResult<*>?)

        /**
         * The only callback with a default argument, so an implementation can report load-more
         * results without a ModelResult.
         */
        fun onLoadMoreSuccess(list: List<FeedData>, extra: Any?, result: ModelResult<*>? = null)
    }

    /**
     * Handles every user action a BaseFeedFragment forwards for a feed cell. Implementers must
     * supply getPageTag, onVisible, loadData, setFeedLoadCallback, pause, reset, follow, unfollow
     * and logItemShow. The remaining methods have default bodies, and several of those defaults
     * are empty.
     */
    interface FeedActionHandler {
        /**
         * Defaults to 0. It is sent as the source argument of every like and unLike request below,
         * so an implementer overrides it to tag those requests.
         */
        val sourceId: Long
            get() = 0

        /**
         * Abstract with no default; none of the default methods here call it.
         */
        fun getPageTag(): String

        /**
         * Empty by default, so a cell click does nothing unless an implementer overrides this.
         */
        fun onItemClick(fragment: BaseFeedFragment, context: Context, item: FeedWrapper) {
        }

        /**
         * Empty by default; loading further pages is left to the implementer.
         */
        fun loadMore() {
        }

        /**
         * Empty by default; the handler is not told to reload when the user id changes unless this
         * is overridden.
         */
        fun onUserChanged(userId: Long) {
        }

        /**
         * Abstract, so every handler must decide what to do when its page becomes visible.
         */
        fun onVisible()

        /**
         * Opens the detail screen for a cell's plain item with the comment list shown. The sixth
         * argument is false; openItemDetail fills that position from showInputMethod.
         */
        fun openComment(fragment: BaseFeedFragment, context: Context, item: FeedWrapper) {
            // Each step of this let chain is null-checked. If the FeedData, its item or the item's
            // author is missing, nothing is dispatched and no screen opens. Community cells are
            // never handled here.
            item.feedData?.let { data ->
                data.item?.let { clientItem ->
                    clientItem.author?.let { author ->
                        fragment.dispatchReason("enter_detail", clientItem.item_id)
                        // context is cast to Activity, so a non-Activity context throws
                        // ClassCastException at this point.
                        GoDetailService_Proxy.INSTANCHE.startDetailToComment(
                            LogDataCache.getLogData(fragment),
                            context as Activity, clientItem.item_id, author.id, clientItem.item_type, false,
                            clientItem.log_pb, clientItem, fragment.getDetailExtra()
                        )
                    }
                }
            }
        }

        /**
         * Empty by default and does not delegate to openComment or openDetailWithComment; an
         * implementer must pick one.
         */
        fun onCommentClick(fragment: BaseFeedFragment, context: Context, item: FeedWrapper) {
        }

        /**
         * Same as openComment except that true is passed where openComment passes false, the
         * position that openItemDetail fills from showInputMethod.
         */
        fun openDetailWithComment(fragment: BaseFeedFragment, context: Context, item: FeedWrapper) {
            item.feedData?.let { data ->
                data.item?.let { clientItem ->
                    clientItem.author?.let { author ->
                        fragment.dispatchReason("enter_detail", clientItem.item_id)
                        // Because the argument before log_pb is true, the detail screen opens with
                        // the comment list and the input method both requested.
                        GoDetailService_Proxy.INSTANCHE.startDetailToComment(
                            LogDataCache.getLogData(fragment),
                            context as Activity, clientItem.item_id, author.id, clientItem.item_type, true,
                            clientItem.log_pb, clientItem, fragment.getDetailExtra()
                        )
                    }
                }
            }
        }

        /**
         * The like success path calls this with the item id and the Pair from the request. The
         * default ignores it, and unlike's success path never calls it.
         */
        fun onLikeResult(itemId: Long, data: Pair<Boolean, String>?) {
        }

        /**
         * Opens a profile for the user who belongs to the cell. Which user that is depends on
         * cell_type. For cell types 3 and 14 the user comes only from the user argument, so
         * passing null there does nothing.
         */
        fun openProfile(
            fragment: BaseFeedFragment, context: Context, item: FeedWrapper,
            user: LiteUser? = null
        ) {
            // Types other than 1, 3, 8, 13 and 14 fall into the empty else branch and open
            // nothing.
            item.feedData?.let { data ->
                when (data.cell_type.toInt()) {
                    1 -> {
                        data.item?.let {
                            // Only this branch calls dispatchReason, here with "other" and a null
                            // id. The other branches open the profile without dispatching a
                            // reason.
                            it.author?.let { author ->
                                fragment.dispatchReason("other", null)
                                // The cell's log_pb is stored as the channel before the profile
                                // call; every branch here does this before calling openProfile.
                                LogDataCache.setChannel(data.log_pb)
                                // The author id is passed as a String, and the last argument is
                                // -1, as in branches 13 and 8; branches 3 and 14 pass 1.
                                PersonService_Proxy.INSTANCHE.openProfile(
                                    LogDataCache.getLogData(fragment),
                                    context, author.id.toString(), -1
                                )
                            }
                        }
                    }
                    // Branches 3 and 14 have identical bodies. Both use the caller's LiteUser, not
                    // data from the cell.
                    3 -> {
                        user?.let {
                            LogDataCache.setChannel(data.log_pb)
                            PersonService_Proxy.INSTANCHE.openProfile(
                                LogDataCache.getLogData(fragment),
                                context, it.id.toString(), 1
                            )
                        }
                    }
                    14 -> {
                        user?.let {
                            LogDataCache.setChannel(data.log_pb)
                            PersonService_Proxy.INSTANCHE.openProfile(
                                LogDataCache.getLogData(fragment),
                                context, it.id.toString(), 1
                            )
                        }
                    }
                    // Reads the author from community_cell.community_item instead of data.item.
                    13 -> {
                        data.community_cell?.community_item?.let {
                            it.author?.let { author ->
                                LogDataCache.setChannel(data.log_pb)
                                PersonService_Proxy.INSTANCHE.openProfile(
                                    LogDataCache.getLogData(fragment),
                                    context, author.id.toString(), -1
                                )
                            }
                        }
                    }

                    // Reads the user from user_item_card rather than from an item author.
                    8 -> {
                        data.user_item_card?.let {
                            it.user?.let { cardUser ->
                                LogDataCache.setChannel(data.log_pb)
                                PersonService_Proxy.INSTANCHE.openProfile(
                                    LogDataCache.getLogData(fragment),
                                    context, cardUser.id.toString(), -1
                                )
                            }
                        }
                    }
                    else -> {
                    }
                }
            }
        }

        /**
         * Likes a plain item (cell 1) or a community item (cell 13). It runs in two passes over
         * the same FeedData: the first logs the analytics event, the second sends the request.
         */
        fun like(fragment: BaseFeedFragment, context: Context, item: FeedWrapper) {
            // The like event is logged before the login check, so it is recorded even when the
            // user is logged out and no request follows.
            item.feedData?.let {
                when (it.cell_type.toInt()) {
                    1 -> {
                        it.item?.let { clientItem -> logLikeEvent(fragment, clientItem, true) }
                    }
                    13 -> {
                        it.community_cell?.community_item?.let { communityItem ->
                            logLikeEvent(
                                fragment,
                                communityItem,
                                true
                            )
                        }
                    }
                    else -> {
                    }
                }
            }
            // When logged out, the login screen opens with the reason "click_like" and the method
            // returns before any like request is built.
            if (!PersonService_Proxy.INSTANCHE.isLogin()) {
                LoginService_Proxy.INSTANCE.goToLoginActivity(
                    context as Activity,
                    "click_like",
                    fragment.enterFrom,
                    fragment.enterType
                )
                return
            }

            // Second pass over the cell. It sends the request only when an author exists; an item
            // without an author was still logged in the first pass.
            item.feedData?.let {
                when (it.cell_type.toInt()) {
                    1 -> {
                        it.item?.let { clientItem ->
                            clientItem.author?.let { author ->
                                PersonService_Proxy.INSTANCHE.like(
                                    clientItem.item_id, false, author.id,
                                    fragment.enterFrom,
                                    sourceId,
                                    object : Callback<Pair<Boolean, String>>() {
                                        // Success path: it receives the Pair result and forwards
                                        // it to onLikeResult with the item id captured when the
                                        // request was built.
                                        override fun logEntry(
                                            data: Pair<Boolean, String>?,
                                            vararg args: Any?
                                        ) {
                                            onLikeResult(clientItem.item_id, data)
                                        }

                                        // Error path: both list delegates are notified with the
                                        // value 1 for this item, so views bound to it can refresh.
                                        override fun log(
                                            errCode: Int,
                                            errMsg: String?,
                                            vararg args: Any?
                                        ) {
                                            // Re-reads item.feedData at callback time instead of
                                            // using the captured clientItem. If the wrapper's data
                                            // was replaced or cleared while the request ran, the
                                            // id used is the current one, or no notification is
                                            // sent.
                                            item.feedData?.item?.let { current ->
                                                FeedDelegateService_Proxy.INSTANCE.notifyItemChanged(
                                                    current.item_id,
                                                    1
                                                )
                                                // Unlike the cell 1 success path, this fixed-list
                                                // notification runs only on error.
                                                FixedListServiceDelegate_Proxy.INSTANCE.notifyItemChanged(
                                                    current.item_id,
                                                    1
                                                )
                                            }
                                        }
                                    }
                                )
                            }
                        }
                    }
                    // Community variant of the like request. Here the error path uses the captured
                    // communityItem id directly rather than re-reading the wrapper.
                    13 -> {
                        it.community_cell?.community_item?.let { communityItem ->
                            communityItem.author?.let { author ->
                                PersonService_Proxy.INSTANCHE.like(
                                    communityItem.item_id, false,
                                    author.id, fragment.enterFrom,
                                    sourceId,
                                    object : Callback<Pair<Boolean, String>>() {
                                        // Notifies both the feed delegate and the fixed-list
                                        // delegate with 1, as in the cell 1 branch.
                                        override fun log(
                                            errCode: Int,
                                            errMsg: String?,
                                            vararg args: Any?
                                        ) {
                                            FeedDelegateService_Proxy.INSTANCE.notifyItemChanged(
                                                communityItem.item_id,
                                                1
                                            )
                                            FixedListServiceDelegate_Proxy.INSTANCE.notifyItemChanged(
                                                communityItem.item_id,
                                                1
                                            )
                                        }

                                        // Also forwards to onLikeResult, so implementers receive
                                        // like results for both cell types.
                                        override fun logEntry(
                                            data: Pair<Boolean, String>?,
                                            vararg args: Any?
                                        ) {

                                            onLikeResult(communityItem.item_id, data)
                                        }

                                    }
                                )
                            }
                        }
                    }

                    else -> {
                    }
                }
            }
        }

        /**
         * Mirror of like. It logs item_like_cancel first, then checks login, then sends unLike for
         * cell types 1 and 13.
         */
        fun unlike(fragment: BaseFeedFragment, context: Context, item: FeedWrapper) {
            item.feedData?.let {
                when (it.cell_type.toInt()) {
                    1 -> {
                        it.item?.let { clientItem -> logLikeEvent(fragment, clientItem, false) }
                    }
                    13 -> {
                        it.community_cell?.community_item?.let { communityItem ->
                            logLikeEvent(
                                fragment,
                                communityItem,
                                false
                            )
                        }
                    }
                    else -> {
                    }
                }
            }

            // Uses the same "click_like" login reason as like; no unlike request is sent while
            // logged out.
            if (!PersonService_Proxy.INSTANCHE.isLogin()) {
                LoginService_Proxy.INSTANCE.goToLoginActivity(
                    context as Activity,
                    "click_like",
                    fragment.enterFrom,
                    fragment.enterType
                )
                return
            }

            item.feedData?.let {
                when (it.cell_type.toInt()) {
                    1 -> {
                        it.item?.let { clientItem ->
                            clientItem.author?.let { author ->
                                PersonService_Proxy.INSTANCHE.unLike(
                                    clientItem.item_id, false, author.id,
                                    fragment.enterFrom,
                                    sourceId,
                                    object : Callback<Pair<Boolean, String>>() {
                                        // On error, the feed delegate is notified with 0, the
                                        // value that like's error path writes as 1.
                                        override fun log(
                                            errCode: Int,
                                            errMsg: String?,
                                            vararg args: Any?
                                        ) {
                                            FeedDelegateService_Proxy.INSTANCE.notifyItemChanged(
                                                clientItem.item_id,
                                                0
                                            )
                                        }

                                        // Empty success handler, so onLikeResult is never called
                                        // for an unlike.
                                        override fun logEntry(
                                            data: Pair<Boolean, String>?,
                                            vararg args: Any?
                                        ) {

                                        }
                                    }
                                )
                            }
                        }
                    }
                    13 -> {
                        it.community_cell?.community_item?.let { communityItem ->
                            communityItem.author?.let { author ->
                                PersonService_Proxy.INSTANCHE.unLike(
                                    communityItem.item_id, false, author.id,
                                    fragment.enterFrom,
                                    sourceId,
                                    object : Callback<Pair<Boolean, String>>() {
                                        // The community error path also notifies only
                                        // FeedDelegateService_Proxy, with 0.
                                        override fun log(
                                            errCode: Int,
                                            errMsg: String?,
                                            vararg args: Any?
                                        ) {
                                            FeedDelegateService_Proxy.INSTANCE.notifyItemChanged(
                                                communityItem.item_id,
                                                0
                                            )
                                        }

                                        // As with cell 1, a successful community unlike triggers
                                        // no callback.
                                        override fun logEntry(
                                            data: Pair<Boolean, String>?,
                                            vararg args: Any?
                                        ) {

                                        }
                                    }
                                )
                            }
                        }
                    }

                    else -> {
                    }
                }
            }
        }

        /**
         * Opens the share flow for cell types 1 and 13. forwardToFeed defaults to false. Other
         * cell types match no branch, because this when has no else.
         */
        fun share(
            fragment: BaseFeedFragment, context: Context, item: FeedWrapper,
            forwardToFeed: Boolean = false
        ) {
            item.feedData?.let { data ->
                when (data.cell_type.toInt()) {
                    1 -> {
                        // Stores the item's log_pb as the channel and then reads it back with
                        // getChannel. If log_pb is null, the channel left by an earlier action is
                        // passed instead.
                        data.item?.log_pb?.let { LogDataCache.setChannel(it) }
                        ShareServiceDelegate_Proxy.INSTANCE.shareItem(
                            context, data.item, forwardToFeed, true, false,
                            UserReportRequest.ReportSource.FEED, LogDataCache.getLogData(fragment),
                            LogDataCache.getChannel()
                        )
                    }
                    // Passes data.log_pb directly and leaves the stored channel unchanged. If
                    // community_cell or community_item is null, shareItem still receives a null
                    // item.
                    13 -> {
                        ShareServiceDelegate_Proxy.INSTANCE.shareItem(
                            context, data.community_cell?.community_item, forwardToFeed, true, false,
                            UserReportRequest.ReportSource.FEED, LogDataCache.getLogData(fragment),
                            data.log_pb
                        )
                    }
                }
            }
        }

        /**
         * 点击item打开detail的处理
         */
        fun openItemDetail(
            fragment: BaseFeedFragment, context: Context, viewItem: FeedWrapper,
            details: ClientItem? = null, showCommentList: Boolean = false,
            showInputMethod: Boolean = false
        ) {
            // Only cell types 1, 8 and 13 open anything. The passed-in details item is used only
            // by the type 8 branch.
            viewItem.feedData?.also { data ->
                when (data.cell_type.toInt()) {
                    1 -> {
                        data.item?.let { clientItem ->
                            clientItem.author?.let { author ->
                                fragment.dispatchReason("enter_detail", clientItem.item_id)
                                // showCommentList decides between the comment-list entry and the
                                // plain detail entry. showInputMethod only takes effect on the
                                // comment-list path.
                                if (showCommentList) {
                                    GoDetailService_Proxy.INSTANCHE.startDetailToComment(
                                        LogDataCache.getLogData(fragment),
                                        context as Activity, clientItem.item_id, author.id,
                                        clientItem.item_type, showInputMethod, clientItem.log_pb,
                                        clientItem, fragment.getDetailExtra()
                                    )
                                } else {
                                    // The plain detail call passes false after the ClientItem, and
                                    // it receives no showInputMethod flag.
                                    GoDetailService_Proxy.INSTANCHE.startDetail(
                                        LogDataCache.getLogData(fragment),
                                        context as Activity, clientItem.item_id, author.id,
                                        clientItem.item_type, clientItem.log_pb, clientItem, false,
                                        fragment.getDetailExtra()
                                    )
                                }
                            }
                        }
                    }
                    // A user card cell has no item of its own. The caller must supply details,
                    // otherwise the branch does nothing. The card user's id stands in as the
                    // author id.
                    8 -> {
                        // No dispatchReason is sent for this cell type, unlike branches 1 and 13.
                        if (details != null) {
                            viewItem.feedData?.user_item_card?.user?.let { user ->
                                if (showCommentList) {
                                    GoDetailService_Proxy.INSTANCHE.startDetailToComment(
                                        LogDataCache.getLogData(fragment),
                                        context as Activity, details.item_id, user.id,
                                        details.item_type, showInputMethod, details.log_pb, details,
                                        fragment.getDetailExtra()
                                    )
                                } else {
                                    // This path uses startDetailWithActionSource with
                                    // "click_cell_item". It passes no getDetailExtra(), while
                                    // branches 1 and 13 do.
                                    GoDetailService_Proxy.INSTANCHE.startDetailWithActionSource(
                                        LogDataCache.getLogData(fragment),
                                        context as Activity, details.item_id, user.id,
                                        details.item_type, details.log_pb, "click_cell_item", details
                                    )
                                }
                            }
                        }
                    }
                    // Same flow as cell 1, applied to the community item and its author.
                    13 -> {
                        data.community_cell?.community_item?.let { communityItem ->
                            communityItem.author?.let { author ->
                                fragment.dispatchReason("enter_detail", communityItem.item_id)
                                if (showCommentList) {
                                    GoDetailService_Proxy.INSTANCHE.startDetailToComment(
                                        LogDataCache.getLogData(fragment),
                                        context as Activity, communityItem.item_id, author.id,
                                        communityItem.item_type, showInputMethod, communityItem.log_pb,
                                        communityItem, fragment.getDetailExtra()
                                    )
                                } else {
                                    GoDetailService_Proxy.INSTANCHE.startDetail(
                                        LogDataCache.getLogData(fragment),
                                        context as Activity, communityItem.item_id, author.id,
                                        communityItem.item_type, communityItem.log_pb, communityItem, false,
                                        fragment.getDetailExtra()
                                    )
                                }
                            }
                        }
                    }
                    else -> {
                    }
                }
            }
        }

        /**
         * Opens the topic page for the first topic of a cell's item, for cell types 1 and 13. If
         * topic_list is null or empty, nothing happens.
         */
        fun goToTopic(fragment: BaseFeedFragment, context: Context, item: FeedWrapper) {
            item.feedData?.let { data ->
                when (data.cell_type.toInt()) {
                    1 -> {
                        // getOrNull(0) keeps an empty list from throwing; only the first topic is
                        // ever used.
                        data.item?.let { clientItem ->
                            clientItem.topic_list?.getOrNull(0)?.let { topic ->
                                TopicService_Proxy.INSTANCE.goToTopicDetailActivity(
                                    TopicRouteBuilder(context as Activity, topic.id)
                                        .page(LogDataCache.getLogData(fragment)?.page)
                                        .pageType(LogDataCache.getLogData(fragment)?.page_type)
                                        .itemId(clientItem.item_id)
                                        .schema(topic.schema)
                                        .logPb(clientItem.log_pb)
                                )
                                // The channel is set after the topic activity is requested, the
                                // reverse of openProfile, which sets it first.
                                LogDataCache.setChannel(clientItem.log_pb)
                            }
                        }
                    }
                    13 -> {
                        data.community_cell?.community_item?.let { communityItem ->
                            communityItem.topic_list?.getOrNull(0)?.let { topic ->
                                TopicService_Proxy.INSTANCE.goToTopicDetailActivity(
                                    TopicRouteBuilder(context as Activity, topic.id)
                                        .page(LogDataCache.getLogData(fragment)?.page)
                                        .pageType(LogDataCache.getLogData(fragment)?.page_type)
                                        .itemId(communityItem.item_id)
                                        .schema(topic.schema)
                                        .logPb(communityItem.log_pb)
                                )
                                LogDataCache.setChannel(communityItem.log_pb)
                            }
                        }
                    }
                    else -> {
                    }
                }
            }
        }

        /**
         * Forwards directly to the proxy with no login check and no cell_type handling; context
         * must be an Activity for the cast.
         */
        fun openExtenGood(
            fragment: BaseFeedFragment, context: Context, item: ExtensiveGoodsItem,
            extra: JSONObject
        ) {
            ExtenGoodService_Proxy.INSTANCE.goToExtenGoodActivity(
                context as Activity, item,
                LogDataCache.getLogData(fragment), extra
            )
        }

        /**
         * Adds an extensive goods item to favourites. SKU and POI items use separate request
         * methods. On success a menu icon is set up that opens the favourite list, and on failure
         * three delegates are notified.
         */
        fun collectGoods(
            fragment: BaseFeedFragment, context: Context, item: ExtensiveGoodsItem,
            fromUserId: String, fromItemId: String
        ) {
            // The login check uses fragment.activity rather than casting context, with the reason
            // "click_collect".
            if (!PersonService_Proxy.INSTANCHE.isLogin()) {
                LoginService_Proxy.INSTANCE.goToLoginActivity(
                    fragment.activity,
                    "click_collect",
                    fragment.enterFrom,
                    fragment.enterType
                )
                return
            }
            // A type matching neither constant, including null, takes no branch, so no request is
            // sent and no callback runs.
            when (item.type) {
                ExtensiveGoodsItem.EXTEN_GOOD_TYPE_SKU -> {
                    PersonService_Proxy.INSTANCHE.addFavorite(
                        item.item_id, fromUserId, fromItemId,
                        object : Callback<Boolean>() {
                            // Success path. The UI update is posted through
                            // MainThreadHelper.runOnMainThread, so ActivityMenuHelper runs on the
                            // main thread whatever thread delivers the callback.
                            override fun logEntry(data: Boolean?, vararg args: Any?) {
                                MainThreadHelper.runOnMainThread(Runnable {
                                    // The second argument is 48 when fragment.activity is the main
                                    // activity, else 0. The last argument is the first URL of the
                                    // goods cover, or "" when any part of that chain is missing.
                                    ActivityMenuHelper.setIconAction(
                                        fragment.activity,
                                        if (MainService_Proxy.INSTANCE.isMainActivity(fragment.activity)) 48 else 0,
                                        View.OnClickListener {
                                            // The favourite list opens for the current user with 0
                                            // for SKU items; the POI branch passes 1.
                                            PersonService_Proxy.INSTANCHE.openFavoriteList(
                                                fragment.activity,
                                                PersonService_Proxy.INSTANCHE.getMyUserId(), 0,
                                                LogDataCache.getLogData(fragment)
                                            )
                                        },
                                        item.goods_items?.cover?.url_list?.getOrNull(0)?.url ?: ""
                                    )
                                })
                                Logger.tag("IPresenter").info("favour success, id = {${item.item_id}}")
                            }

                            // Failure path. It logs, then notifies the feed, fixed-list and detail
                            // delegates with 11 for this item id. item.type!! is reached only
                            // after type matched the SKU constant.
                            override fun log(errCode: Int, errMsg: String?, vararg args: Any?) {
                                Logger.tag("IPresenter").info("favour failed, id = {${item.item_id}}")
                                FeedDelegateService_Proxy.INSTANCE.notifyFavourChanged(item.item_id, 11)
                                FixedListServiceDelegate_Proxy.INSTANCE.notifyItemFavourChanged(item.item_id, 11)
                                DetailDelegateService_Proxy.INSTANCHE.notifyFavourChanged(
                                    item.item_id, item.type!!, 11
                                )
                                // The error message is toasted only in debug builds and only when
                                // it is not null and not blank.
                                if (AppContext.getInstance().isDebug() && errMsg != null) {
                                    errMsg.takeIf { it.isNotBlank() }?.let {
                                        ToastManager.show(context, it)
                                    }
                                }
                            }
                        }
                    )
                }
                // Same flow as SKU but with the POI request methods. The icon comes from the first
                // URL of the first picture in pic_list.
                ExtensiveGoodsItem.EXTEN_GOOD_TYPE_POI -> {
                    PersonService_Proxy.INSTANCHE.addFavoritePoi(
                        item.item_id, fromUserId, fromItemId,
                        object : Callback<Boolean>() {
                            override fun logEntry(data: Boolean?, vararg args: Any?) {
                                MainThreadHelper.runOnMainThread(Runnable {
                                    ActivityMenuHelper.setIconAction(
                                        fragment.activity,
                                        if (MainService_Proxy.INSTANCE.isMainActivity(fragment.activity)) 48 else 0,
                                        View.OnClickListener {
                                            // 1 here versus 0 in the SKU branch selects which
                                            // favourite list opens.
                                            PersonService_Proxy.INSTANCHE.openFavoriteList(
                                                fragment.activity,
                                                PersonService_Proxy.INSTANCHE.getMyUserId(), 1,
                                                LogDataCache.getLogData(fragment)
                                            )
                                        },
                                        item.poi_items?.cover?.pic_list?.getOrNull(0)
                                            ?.url_list?.getOrNull(0)?.url ?: ""
                                    )
                                })
                                Logger.tag("IPresenter").info("favour success, id = {${item.item_id}}")
                            }

                            // Same failure handling as the SKU branch: 11 is sent to all three
                            // delegates.
                            override fun log(errCode: Int, errMsg: String?, vararg args: Any?) {
                                Logger.tag("IPresenter").info("favour failed, id = {${item.item_id}}")
                                FeedDelegateService_Proxy.INSTANCE.notifyFavourChanged(item.item_id, 11)
                                FixedListServiceDelegate_Proxy.INSTANCE.notifyItemFavourChanged(item.item_id, 11)
                                DetailDelegateService_Proxy.INSTANCHE.notifyFavourChanged(
                                    item.item_id, item.type!!, 11
                                )
                                if (AppContext.getInstance().isDebug() && errMsg != null) {
                                    errMsg.takeIf { it.isNotBlank() }?.let {
                                        ToastManager.show(context, it)
                                    }
                                }
                            }
                        }
                    )
                }
            }
        }

        /**
         * Removes a favourite with the same login gate and type dispatch as collectGoods, but
         * success leaves the UI untouched.
         */
        fun uncollectGoods(
            fragment: BaseFeedFragment, context: Context, item: ExtensiveGoodsItem,
            fromUserId: String, fromItemId: String
        ) {
            if (!PersonService_Proxy.INSTANCHE.isLogin()) {
                LoginService_Proxy.INSTANCE.goToLoginActivity(
                    fragment.activity,
                    "click_collect",
                    fragment.enterFrom,
                    fragment.enterType
                )
                return
            }
            when (item.type) {
                ExtensiveGoodsItem.EXTEN_GOOD_TYPE_SKU -> {
                    // SKU removal. An unmatched or null type sends nothing.
                    PersonService_Proxy.INSTANCHE.removeFavorite(
                        item.item_id, fromUserId, fromItemId,
                        object : Callback<Boolean>() {
                            // Success only writes a log line; no icon or delegate is touched.
                            override fun logEntry(data: Boolean?, vararg args: Any?) {
                                Logger.tag("IPresenter").info("unfavour success, id = {${item.item_id}}")
                            }

                            // Failure notifies the three delegates with 10, where failed
                            // collecting sends 11.
                            override fun log(errCode: Int, errMsg: String?, vararg args: Any?) {
                                Logger.tag("IPresenter").info("unfavour failed, id = {${item.item_id}}")
                                FeedDelegateService_Proxy.INSTANCE.notifyFavourChanged(item.item_id, 10)
                                FixedListServiceDelegate_Proxy.INSTANCE.notifyItemFavourChanged(item.item_id, 10)
                                DetailDelegateService_Proxy.INSTANCHE.notifyFavourChanged(
                                    item.item_id, item.type!!, 10
                                )
                                if (AppContext.getInstance().isDebug() && errMsg != null) {
                                    errMsg.takeIf { it.isNotBlank() }?.let {
                                        ToastManager.show(context, it)
                                    }
                                }
                            }
                        }
                    )
                }
                // POI removal, identical to the SKU branch apart from the request method.
                ExtensiveGoodsItem.EXTEN_GOOD_TYPE_POI -> {
                    PersonService_Proxy.INSTANCHE.removeFavoritePoi(
                        item.item_id, fromUserId, fromItemId,
                        object : Callback<Boolean>() {
                            override fun logEntry(data: Boolean?, vararg args: Any?) {
                                Logger.tag("IPresenter").info("unfavour success, id = {${item.item_id}}")
                            }

                            // Same failure handling as SKU removal, again with 10.
                            override fun log(errCode: Int, errMsg: String?, vararg args: Any?) {
                                Logger.tag("IPresenter").info("unfavour failed, id = {${item.item_id}}")
                                FeedDelegateService_Proxy.INSTANCE.notifyFavourChanged(item.item_id, 10)
                                FixedListServiceDelegate_Proxy.INSTANCE.notifyItemFavourChanged(item.item_id, 10)
                                DetailDelegateService_Proxy.INSTANCHE.notifyFavourChanged(
                                    item.item_id, item.type!!, 10
                                )
                                if (AppContext.getInstance().isDebug() && errMsg != null) {
                                    errMsg.takeIf { it.isNotBlank() }?.let {
                                        ToastManager.show(context, it)
                                    }
                                }
                            }
                        }
                    )
                }
            }
        }

        /**
         * Abstract; loading and result delivery go through the FeedLoadCallback given by
         * setFeedLoadCallback.
         */
        fun loadData()

        /**
         * Abstract; registers the listener that receives rank, refresh and load-more results.
         */
        fun setFeedLoadCallback(callback: FeedLoadCallback)

        /**
         * Abstract; no default method calls pause or reset.
         */
        fun pause()

        fun reset()

        //关注
        fun follow(fragment: BaseFeedFragment, viewItem: FeedWrapper, user: LiteUser? = null)

        //取关
        fun unfollow(fragment: BaseFeedFragment, viewItem: FeedWrapper, user: LiteUser? = null)

        /**
         * Abstract; item impression logging is left wholly to implementers.
         */
        fun logItemShow(fragment: BaseFeedFragment, item: ClientItem)

        /**
         * Builds and sends an item_like or item_like_cancel event. It sends nothing when the
         * fragment has no log data in LogDataCache.
         */
        private fun logLikeEvent(
            fragment: BaseFeedFragment, item: ClientItem, isLike: Boolean
        ) {
            // Any exception while building or sending the event is caught and dropped, so a
            // logging failure never reaches like or unlike.
            try {
                val ld = LogDataCache.getLogData(fragment)
                if (ld != null) {//摒弃null，防止crash
                    val logger = EventTracker.getAppLogger()
                    val eventName = if (isLike) "item_like" else "item_like_cancel"
                    val params = JSONObject()
                    // Optional fields are added only when non-null via ?.run, so absent values
                    // leave no key.
                    item.log_pb?.run { params.put("log_pb", this) }
                    // scene_name is always taken from LogDataCache.getSource(), not from the item.
                    params.put(
                        "scene_name",
                        LogDataCache.getSource()
                    )
                    ld.page?.run { params.put("page", this) }
                    ld.from_page?.run { params.put("from_page", this) }
                    ld.page_type?.run { params.put("page_type", this) }
                    ld.from_page_type?.run { params.put("from_page_type", this) }
                    // Maps item_type: 2 → "video", 1 → "note", 6 → "article". Any other value adds
                    // no item_type key.
                    when (item.item_type.toInt()) {
                        2 -> {
                            params.put("item_type", "video")
                        }
                        1 -> {
                            params.put("item_type", "note")
                        }
                        6 -> {
                            params.put("item_type", "article")
                        }
                    }
                    params.put("item_id", item.item_id.toString())
                    // author_id is added only when the item has an author.
                    item.author?.run { params.put("author_id", id.toString()) }

                    // takeIf guards the get(0), so an empty topic_list adds no topic keys;
                    // topic_name needs a non-null title.
                    item.topic_list?.takeIf { it.isNotEmpty() }?.get(0)?.run {
                        params.put("topic_id", this.id.toString())
                        this.title?.run {
                            params.put("topic_name", this)
                        }
                    }

                    // item_level is written on every event, unlike the optional fields above.
                    params.put("item_level", item.level)

                    // Sent only once every put has succeeded; an exception earlier skips the send.
                    logger.logEvent(eventName, params)
                }
            } catch (exception: Exception) {
            }
        }

        /**
         * 关注用户事件
         */
        fun logFollowEvent(
            fragment: BaseFeedFragment, viewItem: FeedWrapper?,
            user: LiteUser?, isFollow: Boolean
        ) {
            // Exceptions are swallowed here too. A fragment with no log data returns before any
            // event is sent.
            try {
                val ld = LogDataCache.getLogData(fragment)
                if (ld == null) {
                    return
                }
                // The run block only scopes the locals; it has no receiver or result.
                run {
                    val logger = EventTracker.getAppLogger()
                    val eventName = if (isFollow) "user_follow" else "user_follow_cancel"
                    val params = JSONObject()
                    // If viewItem or its feedData is null, this block is skipped. The event is
                    // still sent, carrying an empty params object.
                    viewItem?.feedData?.let { data ->
                        params.put(
                            "scene_name",
                            LogDataCache.getSource()
                        )

                        // scene_name is already set; each cell_type adds its own fields. Other
                        // types send only scene_name.
                        when (data.cell_type.toInt()) {
                            1 -> {
                                data.item?.let { item ->
                                    item.log_pb?.run { params.put("log_pb", this) }

                                    ld.page?.run { params.put("page", this) }
                                    ld.page_type?.run { params.put("page_type", this) }
                                    ld.from_page?.run { params.put("from_page", this) }
                                    ld.from_page_type?.run { params.put("from_page_type", this) }

                                    // Along with author_id, follow events record the author's
                                    // level as user_level.
                                    item.author?.run {
                                        params.put("author_id", id.toString())
                                        params.put("user_level", level.toString())
                                    }

                                    // Same item_type mapping as logLikeEvent: 2 video, 1 note, 6
                                    // article, others omitted.
                                    when (item.item_type.toInt()) {
                                        2 -> {
                                            params.put("item_type", "video")
                                        }
                                        1 -> {
                                            params.put("item_type", "note")
                                        }
                                        6 -> {
                                            params.put("item_type", "article")
                                        }
                                    }

                                    params.put("item_id", item.item_id.toString())
                                    params.put("item_level", item.level)

                                    item.topic_list?.takeIf { it.isNotEmpty() }?.get(0)
                                        ?.run {
                                            params.put("topic_id", this.id.toString())
                                            this.title?.run {
                                                params.put("topic_name", this)
                                            }
                                        }
                                }
                            }
                            // log_pb comes from the cell rather than the community item. It is
                            // written before community_item is checked, so it is present even when
                            // that item is null. A null log_pb leaves no key, since org.json's put
                            // removes a key for a null value.
                            13 -> {
                                params.put("log_pb", data.log_pb)
                                data.community_cell?.community_item?.let { item ->
                                    ld.page?.run { params.put("page", this) }
                                    ld.page_type?.run { params.put("page_type", this) }
                                    ld.from_page?.run { params.put("from_page", this) }
                                    ld.from_page_type?.run { params.put("from_page_type", this) }

                                    item.author?.run {
                                        params.put("author_id", id.toString())
                                        params.put("user_level", level.toString())
                                    }

                                    when (item.item_type.toInt()) {
                                        2 -> {
                                            params.put("item_type", "video")
                                        }
                                        1 -> {
                                            params.put("item_type", "note")
                                        }
                                        6 -> {
                                            params.put("item_type", "article")
                                        }
                                    }

                                    params.put("item_id", item.item_id.toString())
                                    params.put("item_level", item.level)

                                    item.topic_list?.takeIf { it.isNotEmpty() }?.get(0)
                                        ?.run {
                                            params.put("topic_id", this.id.toString())
                                            this.title?.run {
                                                params.put("topic_name", this)
                                            }
                                        }
                                }
                            }
                            // Runs only when feed_users is non-null. The user fields come from the
                            // caller's LiteUser, not from feed_users.
                            3 -> {
                                data.feed_users?.let {
                                    data.log_pb?.run { params.put("log_pb", this) }
                                    ld.page?.run { params.put("page", this) }
                                    ld.page_type?.run { params.put("page_type", this) }
                                    ld.from_page?.run { params.put("from_page", this) }
                                    ld.from_page_type?.run { params.put("from_page_type", this) }
                                    // With a null user, the event still carries log_pb, page
                                    // fields and position, but no author_id or user_level.
                                    user?.let {
                                        params.put("author_id", it.id.toString())
                                        params.put("user_level", it.level.toString())
                                    }
                                    // position is fixed as "user_discovery" for every event from
                                    // this cell type.
                                    params.put("position", "user_discovery")
                                }
                            }
                            // For card cells, the card user supplies the author fields.
                            8 -> {
                                data.user_item_card?.let { card ->
                                    data.log_pb?.run { params.put("log_pb", this) }
                                    ld.page?.run { params.put("page", this) }
                                    ld.page_type?.run { params.put("page_type", this) }
                                    ld.from_page?.run { params.put("from_page", this) }
                                    ld.from_page_type?.run { params.put("from_page_type", this) }
                                    // item_id is the cell's cell_id, because a card cell has no
                                    // ClientItem.
                                    params.put("item_id", data.cell_id.toString())
                                    card.user?.let { cardUser ->
                                        params.put("author_id", cardUser.id.toString())
                                        params.put("user_level", cardUser.level.toString())
                                    }
                                }
                            }

                            else -> {
                            }
                        }
                    }

                    // Sent whether or not any cell branch matched. Only a thrown exception or
                    // missing log data stops the send.
                    logger.logEvent(eventName, params)
                }
            } catch (exception: Exception) {
            }
        }

    }
}
