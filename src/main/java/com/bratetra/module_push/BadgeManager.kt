/*
 * Keeps badge (red dot) state in step with a server. checkBadge runs BadgeCheckTask through
 * TaskManager, together with a fresh BadgeHandler. The task reads the red_dot endpoint, turns the
 * dots_map entries into booleans, writes seven of them to SettingService_Proxy, saves the settings
 * and returns them as a BadgeData. BadgeHandler reposts any BadgeData it receives as a
 * BadgeChangeEvent on the default EventBus. clickBadge separately reports a clicked badge type to
 * the click_red_dot endpoint and only logs the outcome.
 */
package com.bratetra.module_push

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Message
import logging.core.Logger2
import com.wellavio.android.auto.PersonService_Proxy
import com.wellavio.android.auto.SettingService_Proxy
import com.wellavio.android.common.AppContext
import com.wellavio.android.common.settings.SettingsKeys
import com.wellavio.android.common.utils.task.TaskManager
import com.wellavio.android.model.event.BadgeChangeEvent
import com.wellavio.android.model.event.BadgeData
import com.bytedance.frameworks.baselib.network.http.util.UrlBuilder
import com.ss.android.socialbase.basenetwork.NetworkRequest
import com.ss.android.socialbase.basenetwork.utils.NetworkUtils
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import java.util.concurrent.Callable

class BadgeManager {

    companion object {
        private val TAG = "BadgeManager"

        fun getTag(): String {
            return TAG
        }

        /**
         * Wraps the data in a BadgeChangeEvent so that every subscriber on the default EventBus
         * receives it.
         */
        fun postBadgeChange(data: BadgeData) {
            EventBus.getDefault().post(BadgeChangeEvent(data))
        }

        /**
         * Stores the value locally under appVersionSettingBadgeShown. Unlike runCheck, it does not
         * call trySaveSetting afterwards.
         */
        fun setBadgeSetting(context: Context, badgeSetting: Int) {
            SettingService_Proxy.INSTANCE.setLocalSettingValue(context, SettingsKeys.appVersionSettingBadgeShown, badgeSetting)
        }

        /**
         * The caller gets no result. badgeType must be a decimal integer string, because
         * RedDotClickTask calls toInt() on it; a non-numeric value ends in the task's catch before
         * any request is sent.
         */
        fun clickBadge(badgeType: String) {
            Logger2.forTag(getTag()).debug("clickBadge")
            TaskManager.getInstance().execute(RedDotClickTask(badgeType))
        }

        fun checkBadge() {
            Logger2.forTag(getTag()).info("startCheckBadge")
            // Each call creates a new BadgeHandler, whose handleMessage acts only on messages that
            // carry a BadgeData.
            TaskManager.getInstance().submitTracked(null, BadgeHandler(), BadgeCheckTask(), 0)
        }

        /**
         * Sends the type as JSON, so "3" becomes {"dot_type":3}. The body is gzip-compressed, the
         * request gets a retry count of 0, and the response is capped at 500 * 1024 = 512000
         * bytes.
         */
        class RedDotClickTask constructor(private val badgeType: String) : Runnable {
            override fun run() {
                Logger2.forTag(getTag()).info("RedDotClsick")
                try {
                    val jsonObj = JSONObject().apply {
                        put("dot_type", badgeType.toInt())
                    }
                    var response = NetworkRequest.create("https://api.example/life/client/message/click_red_dot")
                        .retryCount(0)
                        .maxBytes(500 * 1024)
                        .body(jsonObj.toString().toByteArray())
                        .compress(NetworkUtils.CompressType.GZIP)
                        .encoding("gzip")
                        .contentType("application/json; charset=utf-8")
                        .postText()
                    // Only status_code 0 counts as success. A missing field defaults to -1 and
                    // logs an error, and any parse or network exception ends silently in the
                    // catch.
                    val jsonResult = JSONObject(response)
                    val statusCode = jsonResult.optInt("status_code", -1)
                    if (statusCode == 0) {
                        Logger2.forTag(getTag()).info("RedDotClick success")
                    } else {
                        Logger2.forTag(getTag()).info("RedDotClick error")
                    }
                } catch (e: Exception) {

                }
            }
        }

        /**
         * Handler() with no Looper argument binds to the Looper of the thread that builds it, so
         * checkBadge must run on a thread that has one. WsChannelListener calls it on the main
         * thread.
         */
        @SuppressLint("HandlerLeak")
        class BadgeHandler : Handler() {
            override fun handleMessage(message: Message) {
                // Any obj that is not a BadgeData, including null, is ignored.
                if (message.obj is BadgeData) {
                    postBadgeChange(message.obj as BadgeData)
                }
            }
        }

        class BadgeCheckTask : Callable<BadgeData> {
            override fun call(): BadgeData? {
                return runCheck()
            }

            /**
             * With no current user, it returns a default-built BadgeData and leaves settings
             * untouched. Otherwise every flag starts false and is written back even if the request
             * fails, so a network error or a non-zero status stores false for all seven flags.
             */
            fun runCheck(): BadgeData {
                Logger2.forTag(getTag()).info("CheckTask")
                if (PersonService_Proxy.INSTANCHE.mySelf() == null) {
                    Logger2.forTag(getTag()).info("CheckTask mySelf() == null")
                    return BadgeData.Builder().build()
                }

                var showMsgRedBadge = false
                var showProfileRedBadge = false
                var showTabMeRedBadge = false
                var showCommunityRedBadge = false
                var showProfileNameRedBadge = false
                var showProfileAvatarRedBadge = false
                var showOfficialMsgRedBadge = false
                var showInteractMsgRedBadge = false

                try {
                    val url = UrlBuilder("https://api.example/life/client/message/red_dot").toString()

                    val response = NetworkRequest.create(url)
                        .maxBytes(1024)
                        .getText()

                    val jsonObj = JSONObject(response)
                    val statusCode = jsonObj.optInt("status_code", -1)
                    // Flags are set only when status_code is 0 and data.dots_map is an object. A
                    // missing data or dots_map leaves every flag false.
                    if (statusCode == 0) {
                        val data = jsonObj.optJSONObject("data")
                        val dotsMap = data?.optJSONObject("dots_map")
                        if (dotsMap != null) {
                            showOfficialMsgRedBadge =
                                dotsMap.optBoolean("7", false)
                            showInteractMsgRedBadge =
                                dotsMap.optBoolean("8", false)
                            // The message badge is key "1" OR'ed with keys "7" and "8". For
                            // example, {"1":false,"7":true} sets both showMsgRedBadge and
                            // showOfficialMsgRedBadge to true.
                            showMsgRedBadge = dotsMap.optBoolean("1", false)
                                    || showOfficialMsgRedBadge || showInteractMsgRedBadge
                            showProfileRedBadge =
                                dotsMap.optBoolean("2", false)
                            showTabMeRedBadge = dotsMap.optBoolean("3", false)
                            showCommunityRedBadge =
                                dotsMap.optBoolean("4", false)
                            showProfileNameRedBadge =
                                dotsMap.optBoolean("5", false)
                            showProfileAvatarRedBadge =
                                dotsMap.optBoolean("6", false)
                        }
                    }


                } catch (e: Exception) {

                }




                // Seven flags are stored here. showCommunityRedBadge is only returned in the
                // BadgeData.
                SettingService_Proxy.INSTANCE.setValue(
                    SettingsKeys.showMsgRedBadge,
                    showMsgRedBadge
                )
                SettingService_Proxy.INSTANCE.setValue(
                    SettingsKeys.showProfileRedBadge,
                    showProfileRedBadge
                )
                SettingService_Proxy.INSTANCE.setValue(
                    SettingsKeys.showTabMeRedBadge,
                    showTabMeRedBadge
                )
                SettingService_Proxy.INSTANCE.setValue(
                    SettingsKeys.showProfileNameRedBadge,
                    showProfileNameRedBadge
                )
                SettingService_Proxy.INSTANCE.setValue(
                    SettingsKeys.showProfileAvatarRedBadge,
                    showProfileAvatarRedBadge
                )
                SettingService_Proxy.INSTANCE.setValue(
                    SettingsKeys.showOfficialMsgRedBadge,
                    showOfficialMsgRedBadge
                )
                SettingService_Proxy.INSTANCE.setValue(
                    SettingsKeys.showInteractMsgRedBadge,
                    showInteractMsgRedBadge
                )
                // This is called once, after all seven setValue calls.
                SettingService_Proxy.INSTANCE.trySaveSetting(AppContext.getContext())
                return BadgeData.Builder()
                    .msg(showMsgRedBadge)
                    .tabMe(showTabMeRedBadge)
                    .changeProfile(showProfileRedBadge)
                    .community(showCommunityRedBadge)
                    .profileName(showProfileNameRedBadge)
                    .profileAvatar(showProfileAvatarRedBadge)
                    .officialMessage(showOfficialMsgRedBadge)
                    .interactMessage(showInteractMsgRedBadge)
                    .build()
            }

        }
    }
}
