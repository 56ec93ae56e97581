/*
 * Turns an in-app URI string into navigation to a screen and reports the outcome as an integer.
 * handleSchema parses the string and switches on the scheme. For the life1389 scheme it switches
 * on the host, reads query parameters into typed values, and passes them to one private helper.
 * That helper calls a service proxy singleton, or opens login when no user id is available.
 * Helpers return 0 once they have acted, 3 for a rejected argument and 4 when the proxy call
 * throws. handleSchema adds 1 for an unmatched scheme, 2 for an unknown host and 4 for any
 * exception raised while it reads parameters. No state is kept apart from the constant tag and
 * request code.
 */
package com.mitanex.android.schema

import android.app.Activity
import android.content.Intent
import android.net.Uri
import logging.core.Logger2 as Logger
import com.wellavio.android.auto.EnumMessageService_Proxy
import com.wellavio.android.auto.ExtenGoodService_Proxy
import com.wellavio.android.auto.FeedDelegateService_Proxy
import com.wellavio.android.auto.GoDetailService_Proxy
import com.wellavio.android.auto.LoginService_Proxy
import com.wellavio.android.auto.MainService_Proxy
import com.wellavio.android.auto.PersonService_Proxy
import com.wellavio.android.auto.PublishService_Proxy
import com.wellavio.android.auto.TopicService_Proxy
import com.wellavio.android.auto.WebService_Proxy
import com.wellavio.android.auto.route.TopicRouteBuilder
import com.wellavio.android.common.callback.LogDataCache
import com.wellavio.android.common.ui.ToastManager
import com.wellavio.android.common.utils.NCStringUtils
import com.wellavio.android.moblog.LogDataWrapper
import org.json.JSONObject
import java.io.UnsupportedEncodingException
import java.net.URLDecoder

/**
 * 处理app内部的scheme跳转
 */
class SchemaHandler {

    companion object {
        /**
         * Log tag, read through getTag when handleSchema logs its arguments.
         */
        private val TAG = "SchemaHandler"
        /**
         * Request code attached by openTopicDetail through getCode; value 101.
         */
        private val CODE = 101

        //TODO 添加新的scheme处理逻辑，最好单独起个函数处理
        fun handleSchema(activity: Activity?, uriString: String?, showRepublish: Boolean): Int {
            // Logs before any check, so calls with a null activity or a malformed URI still appear
            // in the log.
            Logger.withTag(getTag()).log("handleSchema() called with: activity = [" + activity + "], uriString = [" + uriString + "]")
            if (activity == null) {
                // A null activity is rejected with 3 before the string is parsed, so no helper
                // runs.
                return 3
            }
            // Everything inside this try shares one catch. A missing required parameter fails on
            // !! and non-numeric text fails in toLong, toInt or Integer.valueOf. Both become 4
            // instead of crashing.
            try {
                val uri = Uri.parse(uriString)
                // Scheme comparison is an exact string match; any other scheme, including none,
                // skips the when and falls through to return 1.
                when (uri.scheme) {
                    "life1389" -> return when (uri.host) {
                        "home_page" -> openHomePage(activity, uri.getQueryParameter("tab"), uri.getQueryParameter("channel"))
                        "login" -> openLogin(activity)
                        "phone_login" -> openPhoneLogin(activity)
                        "following_list" -> {
                            // uid is required here; uid=0 or a negative value is accepted and
                            // makes openFollowing use the current user's own id.
                            val followingUid = uri.getQueryParameter("uid")!!.toLong()
                            openFollowing(activity, followingUid)
                        }
                        "follower_list" -> {
                            // Same parsing as following_list; uid ≤ 0 selects the current user's
                            // follower list in openFans.
                            val fansUid = uri.getQueryParameter("uid")!!.toLong()
                            openFans(activity, fansUid)
                        }
                        "topic_list" -> {
                            // list_type must be an integer; openTopicGroup rejects negative values
                            // with 3, so list_type=-1 yields 3 while a missing value yields 4.
                            val listType = uri.getQueryParameter("list_type")!!.toInt()
                            openTopicGroup(activity, listType)
                        }
                        "user_topic_list" -> {
                            // Required numeric uid, passed straight on to openUserTopicList.
                            val userId = uri.getQueryParameter("uid")!!.toLong()
                            openUserTopicList(activity, userId)
                        }
                        "favorite_list" -> {
                            // Required numeric uid, passed straight on to openFavoriteList.
                            val favoriteUid = uri.getQueryParameter("uid")!!.toLong()
                            openFavoriteList(activity, favoriteUid)
                        }
                        "user" -> {
                            // uid is kept as a string here, unlike the other hosts, and
                            // openProfile receives it unparsed.
                            val userId = uri.getQueryParameter("uid")
                            if (userId != null) {
                                // auto_follow defaults to 0 when absent; only the value 1 turns
                                // auto follow on, so auto_follow=2 behaves like 0, and non-numeric
                                // text throws and ends as 4.
                                val autoFollow = if (uri.getQueryParameter("auto_follow") == null) 0 else Integer.valueOf(uri.getQueryParameter("auto_follow"))
                                openProfile(activity, userId, autoFollow == 1)
                            } else {
                                // A user link without uid is rejected here, so openProfile's empty
                                // branch is reached only for an empty value such as uid=.
                                3
                            }
                        }
                        "topic" -> {
                            // topic_id is required; openTopicPage then rejects ids ≤ 0 with 3.
                            val topicId = uri.getQueryParameter("topic_id")!!.toLong()
                            // tab defaults to -1 when the parameter is absent.
                            val tab = if (uri.getQueryParameter("tab") == null) -1 else Integer.valueOf(uri.getQueryParameter("tab"))
                            val autoFollow = if (uri.getQueryParameter("auto_follow") == null) 0 else Integer.valueOf(uri.getQueryParameter("auto_follow"))
                            // share_platform defaults to an empty string, so openTopicPage never
                            // receives null from this path.
                            val sharePlatform = if (uri.getQueryParameter("share_platform") == null) "" else uri.getQueryParameter("share_platform")!!.toString()
                            openTopicPage(activity, topicId, tab, autoFollow, sharePlatform, uriString, showRepublish)
                        }
                        "recommend_follow" -> openRecommendFollow(activity)
                        "message_center" -> openMessageCenter(activity)
                        "web" -> {
                            val url = uri.getQueryParameter("url")
                            val title = uri.getQueryParameter("title")
                            // A missing title becomes an empty string, but url is passed as is and
                            // is decoded and checked in openWebPage.
                            openWebPage(activity, url, title ?: "")
                        }
                        "detail" -> {
                            val itemId = uri.getQueryParameter("item_id")!!.toLong()
                            // action_source defaults to empty, item_type is required, and
                            // scroll_comment stays a raw string that openDetail compares with "1".
                            val actionSource = uri.getQueryParameter("action_source") ?: ""
                            val itemType = uri.getQueryParameter("item_type")!!.toLong()
                            val scrollComment = uri.getQueryParameter("scroll_comment")
                            openDetail(activity, itemId, itemType, scrollComment, actionSource)
                        }
                        "goods_detail" -> {
                            val goodsId = uri.getQueryParameter("goods_id")
                            // goods_type defaults to "0" and goes through Integer.valueOf; a
                            // missing goods_id is left for openGoodsDetail to reject with 3.
                            val goodsType = uri.getQueryParameter("goods_type") ?: "0"
                            val fromItemId = uri.getQueryParameter("from_item_id") ?: ""
                            openGoodsDetail(activity, Integer.valueOf(goodsType), goodsId, fromItemId)
                        }
                        "post_selector" -> {
                            // toLongOrNull turns non-numeric text into null instead of throwing,
                            // but an absent topic_id still throws on !! and yields 4.
                            val topicId = uri.getQueryParameter("topic_id")!!.toLongOrNull()
                            openTopicDetail(activity, topicId, uriString)
                        }
                        "post_image" -> {
                            val topicId = uri.getQueryParameter("topic_id")!!.toLongOrNull()
                            // topic_title may be null here; publishImage rejects a null or empty
                            // title with 3.
                            publishImage(activity, topicId, uri.getQueryParameter("topic_title"))
                        }
                        "post_video" -> {
                            val topicId = uri.getQueryParameter("topic_id")!!.toLongOrNull()
                            // Same parameter handling as post_image, routed to the video flow.
                            publishVideo(activity, topicId, uri.getQueryParameter("topic_title"))
                        }
                        "digg_list" -> {
                            val topicId = uri.getQueryParameter("topic_id")!!.toLong()
                            // digg_list only validates that topic_id is positive and returns 0 or
                            // 3; no screen is opened.
                            checkUserId(activity, topicId)
                        }
                        else -> 2
                    }
                    //直接用webview打开http(s)链接
                    "http" -> return openWebPage(activity, NCStringUtils.decoding(uriString), "")
                    "https" -> return openWebPage(activity, NCStringUtils.decoding(uriString), "")
                }
            } catch (e: Exception) {
                // Also catches what escapes helpers that do not catch for themselves, such as
                // openWebPage failing to decode or the !! in the publish helpers.
                return 4
            }

            // Reached only when the scheme is none of life1389, http or https.
            return 1
        }


        private fun openHomePage(activity: Activity, tab: String?, channel: String?): Int {
            try {
                // The intent carries only the tab and channel extras, either of which may be null;
                // MainService_Proxy chooses the activity.
                var intent = Intent()
                intent.putExtra("tab", tab)
                intent.putExtra("channel", channel)
                MainService_Proxy.INSTANCE.startMainActivity(activity, intent)
                return 0
            } catch (e: Exception) {
                return 4
            }

        }


        private fun checkUserId(activity: Activity, topicId: Long): Int {
            // Validation only: a positive topic id gives 0, anything else 3.
            return if (topicId > 0) 0 else 3
        }

        private fun openTopicDetail(activity: Activity, topicId: Long?, uriString: String?): Int {
            if (topicId.toString().isEmpty()) {
                return 3
            } else {
                // A null topic id, from a non-numeric topic_id, skips navigation yet still returns
                // 0.
                if (topicId != null) {
                    try {
                        // Only this route adds requestCode(getCode()) to the builder, together
                        // with the original URI string.
                        TopicService_Proxy.INSTANCE.goToTopicDetailActivity(TopicRouteBuilder(activity, topicId).requestCode(getCode()).schema(uriString))
                    } catch (e: Exception) {
                        return 4
                    }
                }
                return 0
            }

        }

        private fun publishImage(activity: Activity, topicId: Long?, topicTitle: String?): Int {
            // A null or empty topic title is rejected before the login check.
            if (topicId.toString().isEmpty() || topicTitle.isNullOrEmpty()) {
                return 3
            }

            // Without a logged-in user the login screen opens and 0 is returned, although nothing
            // is published.
            if (!PersonService_Proxy.INSTANCHE.isLogin) {
                LoginService_Proxy.INSTANCE.goToLoginActivity(activity, "click_publish", "user_published", "user_published")
                return 0
            } else {
                // While a publish is in progress no new image selection starts; a centered toast
                // is shown instead, and the result is still 0.
                if (!PublishService_Proxy.INSTANCE.isPublishing()) {
                    // topicId!! throws when topic_id was non-numeric; nothing here catches it, so
                    // handleSchema returns 4.
                    PublishService_Proxy.INSTANCE.jumpSelectImage(activity, topicId!!, topicTitle!!, false)
                } else {
                    ToastManager.showCentered(activity, "发布中...")
                }
                return 0
            }

        }

        /**
         * Follows the same checks and login gate as publishImage but starts video selection
         * through jumpSelectVideo.
         */
        private fun publishVideo(activity: Activity, topicId: Long?, topicTitle: String?): Int {
            if (topicId.toString().isEmpty() || topicTitle.isNullOrEmpty()) {
                return 3
            }

            if (!PersonService_Proxy.INSTANCHE.isLogin) {
                LoginService_Proxy.INSTANCE.goToLoginActivity(activity, "click_publish", "user_published", "user_published")
                return 0
            } else {
                if (!PublishService_Proxy.INSTANCE.isPublishing()) {
                    PublishService_Proxy.INSTANCE.jumpSelectVideo(activity, topicId!!, topicTitle!!, false)
                } else {
                    ToastManager.showCentered(activity, "发布中...")

                }
                return 0
            }
        }

        private fun openUserTopicList(activity: Activity, userId: Long?): Int {
            if (userId.toString().isEmpty()) {
                val myUserId = PersonService_Proxy.INSTANCHE.getMyUserId()
                if (myUserId > 0) {
                    PersonService_Proxy.INSTANCHE.openTopicList(activity, myUserId)
                } else {
                    LoginService_Proxy.INSTANCE.goToLoginActivity(activity, "other", LogDataCache.getLogData(activity)?.page, LogDataCache.getLogData(activity)?.page_type)
                }
            } else {
                // Only the branch with a given user id is wrapped, so an exception here becomes 4.
                try {
                    PersonService_Proxy.INSTANCHE.openTopicList(activity, userId!!)
                } catch (e: Exception) {
                    return 4
                }

            }
            return 0
        }

        private fun openFavoriteList(activity: Activity, favoriteUid: Long?): Int {
            if (favoriteUid.toString().isEmpty()) {
                val myUserId = PersonService_Proxy.INSTANCHE.getMyUserId()
                if (myUserId > 0) {
                    // The wrapper is built from four empty strings, and 0 is passed along with the
                    // current user's id.
                    val logDataWrapper = LogDataWrapper("", "", "", "")
                    PersonService_Proxy.INSTANCHE.openFavoriteList(activity, myUserId, 0, logDataWrapper)
                } else {
                    LoginService_Proxy.INSTANCE.goToLoginActivity(activity, "other", LogDataCache.getLogData(activity)?.page, LogDataCache.getLogData(activity)?.page_type)
                }
            } else {
                try {
                    // Same call as the own-user branch, with the requested id and an empty log
                    // wrapper; exceptions become 4.
                    val logDataWrapper = LogDataWrapper("", "", "", "")
                    PersonService_Proxy.INSTANCHE.openFavoriteList(activity, favoriteUid!!, 0, logDataWrapper)
                } catch (e: Exception) {
                    return 4
                }

            }
            return 0
        }

        private fun openLogin(activity: Activity): Int {
            try {
                // getLogData is called once per field; when it returns null, page and page_type
                // are passed as null.
                LoginService_Proxy.INSTANCE.goToLoginActivity(activity, "other", LogDataCache.getLogData(activity)?.page, LogDataCache.getLogData(activity)?.page_type)
                return 0
            } catch (e: Exception) {
                return 4
            }

        }

        private fun openPhoneLogin(activity: Activity): Int {
            try {
                // Makes exactly the same login call as openLogin.
                LoginService_Proxy.INSTANCE.goToLoginActivity(activity, "other", LogDataCache.getLogData(activity)?.page, LogDataCache.getLogData(activity)?.page_type)
                return 0
            } catch (e: Exception) {
                return 4
            }

        }

        /**
         * The checked exception matters only to Java callers; from handleSchema any decoding
         * failure ends as 4.
         */
        @Throws(UnsupportedEncodingException::class)
        private fun openWebPage(activity: Activity, url: String?, title: String): Int {

            val uri = Uri.parse(URLDecoder.decode(url, "UTF-8"))

            // Only http and https targets are opened after decoding; a decoded url with any other
            // scheme, or none, returns 3.
            return if (uri.scheme != "http" && uri.scheme != "https") {
                3
            } else {
                //接着跳转到webview
                WebService_Proxy.INSTANCE.goWebPage(activity, uri, title)
                0
            }
        }


        private fun openGoodsDetail(activity: Activity, goodsType: Int, goodsId: String?, fromItemId: String): Int {
            // A null or empty goods id returns 3 before any log data is read.
            if (goodsId.isNullOrEmpty()) {
                return 3
            } else try {
                val logData = LogDataCache.getLogData(activity)

                // The source item id is sent in a JSONObject under item_id, even when it is the
                // empty default.
                ExtenGoodService_Proxy.INSTANCE.goToExtenGoodActivityWithId(activity, goodsType, goodsId, logData, JSONObject().apply {
                    put("item_id", fromItemId)
                })
                return 0
            } catch (e: Exception) {
                return 4
            }

        }

        private fun openDetail(activity: Activity, itemId: Long, itemType: Long, scrollComment: String?, actionSource: String?): Int {
            // Only itemId is range-checked; ids ≤ 0 give 3 and itemType is passed unchecked.
            if (itemId <= 0) {
                return 3
            } else {
                try {
                    val logData = LogDataCache.getLogData(activity)
                    // Scrolling to comments is on only when scroll_comment is exactly "1"; the
                    // current user's id and the cached channel are passed with the item.
                    GoDetailService_Proxy.INSTANCHE.startDetail(logData, activity, itemId, PersonService_Proxy.INSTANCHE.getMyUserId(), itemType, LogDataCache.getChannel(), null, "1" == scrollComment, null, actionSource)
                    return 0
                } catch (e: Exception) {
                    return 4
                }

            }
        }

        private fun openProfile(activity: Activity, userId: String?, autoFollow: Boolean): Int {
            if (userId.isNullOrEmpty()) {
                // With an empty id the current user's own profile opens, or login when no positive
                // user id is known.
                var myUserId = PersonService_Proxy.INSTANCHE.getMyUserId()
                if (myUserId > 0) {
                    PersonService_Proxy.INSTANCHE.openProfile(LogDataCache.getLogData(activity), activity, myUserId.toString(), -1)
                } else {
                    LoginService_Proxy.INSTANCE.goToLoginActivity(activity, "click_myself", LogDataCache.getLogData(activity)?.page, LogDataCache.getLogData(activity)?.page_type)
                }
            } else {
                // Exceptions from the login check or the profile call become 4; the empty-id
                // branch is unguarded.
                try {
                    if (!PersonService_Proxy.INSTANCHE.isLogin && userId.equals(PersonService_Proxy.INSTANCHE.getMyUserId())) {
                        LoginService_Proxy.INSTANCE.goToLoginActivity(activity, "click_myself", LogDataCache.getLogData(activity)?.page, LogDataCache.getLogData(activity)?.page_type, 2)
                    } else {
                        PersonService_Proxy.INSTANCHE.openProfileWithFollow(LogDataCache.getLogData(activity), activity, userId, -1, autoFollow)
                    }
                } catch (e: Exception) {
                    return 4
                }

            }
            return 0
        }

        private fun openFollowing(activity: Activity, followingUid: Long): Int {
            // Ids ≤ 0 mean the current user; a positive id opens that user's following list
            // directly.
            if (followingUid <= 0) {
                val myUserId = PersonService_Proxy.INSTANCHE.getMyUserId()
                if (myUserId > 0) {
                    PersonService_Proxy.INSTANCHE.openFollowing(activity, myUserId)
                } else {
                    LoginService_Proxy.INSTANCE.goToLoginActivity(activity, "other", LogDataCache.getLogData(activity)?.page, LogDataCache.getLogData(activity)?.page_type)
                }
            } else {
                try {
                    PersonService_Proxy.INSTANCHE.openFollowing(activity, followingUid)
                } catch (e: Exception) {
                    return 4
                }

            }
            return 0
        }

        private fun openFans(activity: Activity, fansUid: Long): Int {
            // Mirrors openFollowing: an id ≤ 0 selects the current user's follower list, or login
            // when no user id is available.
            if (fansUid <= 0) {
                val myUserId = PersonService_Proxy.INSTANCHE.getMyUserId()
                if (myUserId > 0) {
                    PersonService_Proxy.INSTANCHE.openFans(activity, myUserId)
                } else {
                    LoginService_Proxy.INSTANCE.goToLoginActivity(activity, "other", LogDataCache.getLogData(activity)?.page, LogDataCache.getLogData(activity)?.page_type)
                }
            } else {
                try {
                    PersonService_Proxy.INSTANCHE.openFans(activity, fansUid)
                } catch (e: Exception) {
                    return 4
                }

            }
            return 0
        }

        private fun openMessageCenter(activity: Activity): Int {
            try {
                // The message center needs a positive current user id; otherwise the login screen
                // opens, and both cases return 0.
                val myUserId = PersonService_Proxy.INSTANCHE.getMyUserId()
                if (myUserId > 0) {
                    EnumMessageService_Proxy.INSTANCE.gotoMessageActivity(activity)
                } else {
                    LoginService_Proxy.INSTANCE.goToLoginActivity(activity, "other", LogDataCache.getLogData(activity)?.page, LogDataCache.getLogData(activity)?.page_type)
                }
                return 0
            } catch (e: Exception) {
                return 4
            }

        }

        private fun openTopicPage(activity: Activity, topicId: Long, tab: Int, autoFollow: Int, sharePlatform: String?, uriString: String?, showRepublish: Boolean): Int {
            if (topicId <= 0) {
                return 3
            } else {
                try {
                    // item_id comes from the launching activity's intent, not from the URI, and
                    // defaults to -1 when absent.
                    val topicItemId = activity.intent.getLongExtra("item_id", -1)
                    TopicService_Proxy.INSTANCE.goToTopicDetailActivity(
                            TopicRouteBuilder(activity, topicId)
                            .itemId(topicItemId)
                            .autoFollow(autoFollow == 1)
                            .sharePlatform(sharePlatform)
                            .showRepublish(showRepublish)
                            .schema(uriString)
                    )
                    return 0
                } catch (e: Exception) {
                    return 4
                }

            }
        }

        private fun openTopicGroup(activity: Activity, listType: Int): Int {
            // Negative list types give 3; 0 and above are forwarded.
            if (listType < 0) {
                return 3
            } else {
                try {
                    val logData = LogDataCache.getLogData(activity)
                    // page and page_type come from cached log data and may be null; the trailing
                    // arguments are fixed.
                    TopicService_Proxy.INSTANCE.goToTopicGroupActivity(activity, listType, logData?.page, logData?.page_type, 0, false, 0, false)
                    return 0
                } catch (e: Exception) {
                    return 4
                }

            }
        }

        private fun openRecommendFollow(activity: Activity): Int {
            try {
                // Passes the cached log data, which may be null, to the recommend screen; failures
                // become 4.
                FeedDelegateService_Proxy.INSTANCE.startRecommendActivity(activity, LogDataCache.getLogData(activity))
                return 0
            } catch (e: Exception) {
                return 4
            }

        }

        /**
         * Exposes TAG to the logging call in handleSchema.
         */
        fun getTag(): String {
            return TAG
        }

        /**
         * Exposes CODE, attached as the request code in openTopicDetail.
         */
        fun getCode(): Int {
            return CODE
        }
    }
}
