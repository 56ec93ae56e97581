/*
 * Lets a logged-in user view and change five timeline display switches that are kept on a server
 * profile config. On create it shows a loading view and submits getTimelineConfig to TaskManager.
 * Each toggle click calls setData, which submits setTimelineConfig with all five current states.
 * Both tasks are tagged with a message code and handed the WeakHandler. handleMsg picks the case
 * by msg.what, hides the loading view and applies the returned config to the toggles through
 * resetToggleButtons.
 */
package com.wellavio.android.module.settings.ui

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.ToggleButton
import com.bytedance.common.utility.collection.WeakHandler
import com.google.gson.reflect.TypeToken
import com.wellavio.android.auto.PersonService_Proxy
import com.wellavio.android.common.AppContext
import com.wellavio.android.common.ui.ToastManager
import com.wellavio.android.common.ui.slide.SlideActivity
import com.wellavio.android.common.utils.task.TaskManager
import com.wellavio.android.common.utils.ErrorLogger
import com.wellavio.android.model.ModelResult
import com.wellavio.android.model.ResponseWrapper
import com.wellavio.android.module.settings.R
import com.wellavio.android.module.settings.model.ModifyUserConfigRequest
import com.wellavio.android.module.settings.model.TimelineConfig
import com.wellavio.android.module.settings.model.UserConfig
import com.wellavio.android.module.settings.model.UserConfigResponse
import com.ss.android.socialbase.basenetwork.c_2
import com.ss.android.socialbase.basenetwork.utils.NetworkUtils
import java.util.concurrent.Callable
import logging.core.Logger2

class AccountSyncActivity : SlideActivity(), WeakHandler.a_2 {
    /**
     * Message codes passed to submitTracked; handleMsg switches on them to tell a fetch result (0)
     * from a modify result (1).
     */
    companion object {
        const val MSG_MODIFY_USER_CONFIG = 1
        const val MSG_FETCH_USER_CONFIG = 0
    }
    val TAG = "AccountSyncActivity"
    var animation: Animation? = null
    var loading: View? = null
    var loading_rl: View? = null

    private val timelineConfigUrl = "https://api.example/life/client/profile/config"
    private val modifyConfigUrl = "https://api.example/life/client/profile/modify_config"

    /**
     * Wraps this activity as the callback, so handleMsg receives the messages routed through this
     * handler.
     */
    private val handler: Handler = WeakHandler(this)

    override fun getLayoutId(): Int = R.layout.activity_account_bind

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!PersonService_Proxy.INSTANCHE.isLogin) {
            ToastManager.showCentered(this, "请先登录")
            finish()
        }

        // initLoading must run before startLoading; until it sets loading, startLoading and
        // stopLoading do nothing and no spinner shows during the first fetch.
        initLoading()

        startLoading()

        loadData()

        val backBtn = findViewById<ImageView>(R.id.back)!!
        backBtn.setOnClickListener { onBackPressed() }

        val likeSetting = findViewById<ToggleButton>(R.id.settings_account_bind_like_next)!!
        // Every toggle triggers the same full save, so each request carries all five switch states
        // rather than only the one clicked.
        likeSetting.setOnClickListener { setData() }

        val commentSetting = findViewById<ToggleButton>(R.id.settings_account_bind_comment_next)!!
        commentSetting.setOnClickListener { setData() }

        val userSetting = findViewById<ToggleButton>(R.id.settings_account_bind_user_next)!!
        userSetting.setOnClickListener { setData() }

        val topicSetting = findViewById<ToggleButton>(R.id.settings_account_bind_topic_next)!!
        topicSetting.setOnClickListener { setData() }

        val favoriteSetting = findViewById<ToggleButton>(R.id.settings_account_bind_favorite_next)!!
        favoriteSetting.setOnClickListener { setData() }
    }

    /**
     * Shows the loading view and snapshots the five toggles into a TimelineConfig, wrapped as
     * UserConfig inside ModifyUserConfigRequest. It then submits setTimelineConfig, whose result
     * reaches handleMsg as MSG_MODIFY_USER_CONFIG.
     */
    fun setData() {
        startLoading()

        val likeSetting = findViewById<ToggleButton>(R.id.settings_account_bind_like_next)!!.isChecked
        val commentSetting = findViewById<ToggleButton>(R.id.settings_account_bind_comment_next)!!.isChecked
        val userSetting = findViewById<ToggleButton>(R.id.settings_account_bind_user_next)!!.isChecked
        val topicSetting = findViewById<ToggleButton>(R.id.settings_account_bind_topic_next)!!.isChecked
        val favoriteSetting = findViewById<ToggleButton>(R.id.settings_account_bind_favorite_next)!!.isChecked

        val tm = TimelineConfig(
            likeSetting,
            commentSetting,
            userSetting,
            topicSetting,
            favoriteSetting
        )
        val config = UserConfig(tm)
        val modifyUserConfig = ModifyUserConfigRequest(config)

        TaskManager.getInstance().submitTracked(null, handler, Callable { setTimelineConfig(modifyUserConfig) }, MSG_MODIFY_USER_CONFIG)
    }

    /**
     * Serializes the request with Gson and sends it to modifyConfigUrl. A null or empty reply, or
     * one Gson parses to null, ends in the network error result. Otherwise success means
     * status_code 0. The returned data is the config that was sent, not one read from the reply,
     * so on success the toggles are reset to the states the user chose.
     */
    fun setTimelineConfig(request: ModifyUserConfigRequest): ModelResult<TimelineConfig?>? {

        val json = com.google.gson.Gson().toJson(request)
        Logger2.forTag(TAG).debug("setTimelineConfig request MODIFY_USER_CONFIG = $modifyConfigUrl, json = $json")
        // When NetworkUtils.b returns false for the app context, nothing is sent and the network
        // error result comes back at once.
        if (!NetworkUtils.b(AppContext.getContext())) {
            return ErrorLogger.INSTANCE.networkErrorResult()
        }
        val builder = c_2.a(modifyConfigUrl)
        var response = builder.a(json.toByteArray())
            .b(500 * 1024) //设置返回最大缓存500K
            .a(NetworkUtils.CompressType.GZIP)//设置返回需要解压
            .a("gzip")//设置请求需要压缩
            .b("application/json; charset=utf-8")
            .q()

        response?.let {
            // An empty string is handled like no reply: the inner let is skipped and the method
            // falls through to the network error result.
            if (it.isEmpty()) {
                response = null
            }
            response?.let {
                // Parsed against the raw ResponseWrapper class, so only status_code and
                // status_message are used here.
                val wrapper = com.google.gson.Gson().fromJson<ResponseWrapper<TimelineConfig>>(response, ResponseWrapper::class.java)
                wrapper?.let {
                    Logger2.forTag(TAG).debug("setTimelineConfig response status_code = ${wrapper.status_code}, status_message = ${wrapper.status_message}")
                    return ModelResult(wrapper.status_code == 0, wrapper.status_code, wrapper.status_message, request.user_config.timeline_config)
                }
            }
        }

        return ErrorLogger.INSTANCE.networkErrorResult()

    }

    fun loadData() {
        TaskManager.getInstance().submitTracked(null, handler, Callable { getTimelineConfig() }, MSG_FETCH_USER_CONFIG)
    }

    /**
     * Fetches the current config from timelineConfigUrl with no request body. There is no
     * NetworkUtils.b check first, and any reply that is missing, empty or unparseable yields the
     * silent error result rather than the network one.
     */
    fun getTimelineConfig(): ModelResult<TimelineConfig?>? {

        Logger2.forTag(TAG).debug("getTimelineConfig request")
        var response = c_2.a(timelineConfigUrl)
            .b(50 * 1024) //设置返回最大缓存50K
            .p()

        response?.let {
            if (it.isEmpty()) {
                response = null
            }
            response?.let {
                // The TypeToken keeps the nested generic type so Gson builds a UserConfigResponse
                // inside data; a plain class literal would leave data untyped.
                val type = object: TypeToken<ResponseWrapper<UserConfigResponse>>() {}.type
                val wrapper = com.google.gson.Gson().fromJson<ResponseWrapper<UserConfigResponse>>(response, type)
                wrapper?.let {
                    Logger2.forTag(TAG).debug("getTimelineConfig response ${com.google.gson.Gson().toJson(wrapper)}")
                    val success = (wrapper.status_code == 0)
                    val statusCode = wrapper.status_code
                    val statusMessage = wrapper.status_message
                    // A missing data, user_config or timeline_config gives null here. With
                    // status_code 0 that still counts as success, and resetToggleButtons then
                    // changes nothing.
                    val timelineConfig = wrapper?.data?.user_config?.timeline_config
                    return ModelResult(success, statusCode, statusMessage, timelineConfig)
                }
            }
        }

        return ErrorLogger.INSTANCE.silentErrorResult()
    }

    /**
     * Applies only the fields that are present. A null config leaves every toggle alone, and each
     * null display flag keeps that toggle's current state, so a partial reply updates just the
     * switches it carries.
     */
    fun resetToggleButtons(timelineConfig: TimelineConfig?) {
        timelineConfig?.let {
            timelineConfig.display_like?.let {
                val likeSetting = it
                findViewById<ToggleButton>(R.id.settings_account_bind_like_next)?.let { it.isChecked = likeSetting}
            }
            timelineConfig.display_comment?.let {
                val commentSetting = it
                findViewById<ToggleButton>(R.id.settings_account_bind_comment_next)?.let { it.isChecked = commentSetting}
            }
            timelineConfig.display_follow_user?.let {
                val userSetting = it
                findViewById<ToggleButton>(R.id.settings_account_bind_user_next)?.let { it.isChecked = userSetting}
            }
            timelineConfig.display_follow_topic?.let {
                val topicSetting = it
                findViewById<ToggleButton>(R.id.settings_account_bind_topic_next)?.let { it.isChecked = topicSetting}
            }
            timelineConfig.display_collect_goods?.let {
                val favoriteSetting = it
                findViewById<ToggleButton>(R.id.settings_account_bind_favorite_next)?.let { it.isChecked = favoriteSetting }
            }
        }
    }

    override fun handleMsg(msg: Message) {
        when (msg.what) {
            // A failed fetch shows a toast and finishes the activity; a successful one copies the
            // fetched flags onto the toggles.
            MSG_FETCH_USER_CONFIG -> {
                Logger2.forTag(TAG).info("MSG_FETCH_USER_CONFIG result")
                stopLoading()
                // A message whose obj is not a ModelResult only hides the loading view.
                if (msg.obj is ModelResult<*>) {
                    val modelResult = msg.obj as ModelResult<*>
                    Logger2.forTag(TAG).info("MSG_FETCH_USER_CONFIG result = ${modelResult.isSuccess}")
                    if (modelResult.isSuccess) {
                        resetToggleButtons(modelResult.data as TimelineConfig?)
                    } else {
                        ToastManager.showCentered(this, "拉取配置失败, 请稍后重试")
                        finish()
                    }
                }
            }

            // A failed save shows a toast and leaves the toggles as the user set them.
            MSG_MODIFY_USER_CONFIG -> {
                Logger2.forTag(TAG).info("MSG_MODIFY_USER_CONFIG")
                stopLoading()
                if (msg.obj is ModelResult<*>) {
                    val modelResult = msg.obj as ModelResult<*>
                    Logger2.forTag(TAG).info("MSG_MODIFY_USER_CONFIG result = ${modelResult.isSuccess}")
                    if (modelResult.isSuccess) {
                        resetToggleButtons(modelResult.data as TimelineConfig)
                    } else {
                        ToastManager.showCentered(this, "设置失败, 请稍后重试")
                    }
                }
            }
        }
    }

    fun initLoading() {
        animation = AnimationUtils.loadAnimation(this, R.anim.common_loading)

        loading_rl = findViewById(R.id.loading_rl)
        loading = findViewById(R.id.loading)
    }

    /**
     * Runs the animation loaded in initLoading on the loading view and shows loading_rl;
     * stopLoading clears the animation and hides loading_rl again.
     */
    fun startLoading() {
        if (loading != null) {
            loading?.startAnimation(animation)
            loading_rl?.visibility = View.VISIBLE
        }
    }

    fun stopLoading() {
        if (loading != null) {
            loading?.clearAnimation()
            loading_rl?.visibility = View.GONE
        }
    }
}
