/*
 * Keeps the signed-in user in a process-wide singleton, mirrors it into the "account_info"
 * preferences and announces changes. init must run first, because it stores the context that every
 * preferences call needs and restores the user from disk. saveUserInfo replaces the user, passes
 * its id and name to AppLog, posts an account-change message to a main-looper handler and persists
 * the user. checkIn schedules a CheckInTask, and a failed check-in message on the handler clears
 * the user.
 */
package com.wellavio.android.module.login

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.wellavio.android.common.utils.task.TaskManager
import com.wellavio.android.model.ModelResult
import com.wellavio.android.model.event.AccountChangeEvent
import com.wellavio.android.module.login.model.LoginUser
import com.ss.android.common.applog.AppLog
import com.ss.android.sdk.eventbus.BusProvider
import b.a.a_2

@SuppressLint("StaticFieldLeak")
/**
 * 保存登录用户的平台信息
 */
object AuthAccountManager {
    /**
     * Either the user restored by loadFromLocal or the one set by saveUserInfo; saveToLocal writes
     * this field.
     */
    private var userInfo: LoginUser? = null
    /**
     * Holds the last argument of saveUserInfo, null included; the handler builds the change event
     * from this field, not from userInfo.
     */
    private var savedUserInfo: LoginUser? = null
    private var isForeground: Boolean = false
    private var isRefreshing: Boolean = false
    private var isChecking: Boolean = false

    private val TAG = "AuthAccountManager"

    private var cachedUserId = ""
    private var cachedSessionKey = ""
    private var cachedMobile = ""
    private var cachedPlatforms = ""


    /**
     * 设置是否在前台
     */
    fun setForeground(foreground: Boolean) {
        isForeground = foreground
    }

    /**
     * 设置是否保活
     */
    fun setRefreshing(refreshing: Boolean) {
        isRefreshing = refreshing
    }

    /**
     * 设置是否正在检查
     */
    fun setChecking(checking: Boolean) {
        isChecking = checking
    }

    /**
     * 保存用户信息，用户变化时通知账户变更
     */
    fun saveUserInfo(loginUser: LoginUser?) {
        a_2.a(AuthAccountManager.TAG).b("auth service save ${loginUser == null}")
        savedUserInfo = loginUser


        //保存到Applog全局参数中
        val userId = (loginUser)?.userId ?: 0L
        val sessionKey = (loginUser)?.name ?: ""

        AppLog.a(userId)
        AppLog.d(sessionKey)

        // Nothing is announced when null replaces null, so repeated logouts post no events; any
        // other call, including saving the same user again, posts one.
        if (loginUser != null || this.userInfo != null) {
            this.userInfo = loginUser
            a_2.a(AuthAccountManager.TAG).d("notifyAccountChange")
            notifyAccountChange()
        }

        // Persists on every call, so a logout writes id 0 to disk.
        saveToLocal()
    }

    @SuppressLint("ApplySharedPref")
    fun saveToLocal() {
        a_2.a(AuthAccountManager.TAG).b("clear cookies auth saveToLocal ")
        val preferences = appContext.getSharedPreferences("account_info", 0)
        val editor = preferences.edit()
        editor.putLong("user_id", userInfo?.userId ?: 0)
        editor.putString("session_key", userInfo?.name ?: "")
        editor.putString("mobile_number", userInfo?.avatarUrl ?: "")
        editor.putString("platforms", userInfo?.platforms.toString())
        editor.commit()
    }

    /**
     * A stored id of 0 means no user, and userInfo then stays as it was; the id and session key
     * still go to AppLog either way.
     */
    private fun loadFromLocal() {
        val preferences = appContext.getSharedPreferences("account_info", 0)
        val userId = preferences.getLong("user_id", 0)
        val sessionKey = preferences.getString("session_key", "")
        val mobileNumber = preferences.getString("mobile_number", "")
        val platforms = preferences.getString("platforms", "")

        if (userId != 0L) {
            val loginUser = LoginUser()
            loginUser.userId = userId
            loginUser.name = sessionKey
            loginUser.avatarUrl = mobileNumber
            if (platforms != null && platforms.length > 0) {
                // platforms was written by toString, so its first and last characters are
                // brackets: "[x, y]" becomes "x, y", then "x,y", then x and y.
                val s = platforms.substring(1, platforms.length - 1)
                val split = s.replace(" ", "").split(",")
                for (platform in split) {
                    loginUser.addPlatform(platform)
                }
            }
            this.userInfo = loginUser
            a_2.a(AuthAccountManager.TAG).b("local user info is ${userInfo}")
        }

        //保存到Applog全局参数中
        AppLog.a(userId)
        AppLog.d(sessionKey)

    }


    /**
     * Set only by init; calling saveUserInfo, saveToLocal or saveLastMobile before init throws
     * because the property is still unset.
     */
    private lateinit var appContext: Context
    /**
     * 全局初始化
     */
    fun init(context: Context) {
        this.appContext = context
        loadFromLocal()
    }

    /**
     * Bound to the main looper, so events go out on the main thread whatever thread calls
     * saveUserInfo. It reads savedUserInfo when the message is handled, so a save that happens in
     * between changes what is sent.
     */
    @SuppressLint("HandlerLeak")
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when(msg.what) {
                0->{
                    a_2.a(AuthAccountManager.TAG).b("send account change event")
                    // A null saved user yields an event with id 0 and an empty avatarUrl.
                    BusProvider.a.a(AccountChangeEvent(this@AuthAccountManager.savedUserInfo?.userId?:0,this@AuthAccountManager.savedUserInfo?.avatarUrl?:""))
                }
                1->{
                    val checkInResult = msg.obj as ModelResult<*>
                    a_2.a(AuthAccountManager.TAG).b("user session expire ${checkInResult.isSuccess}")
                    // A failed check-in logs the user out: checkIn with null schedules nothing,
                    // and saveUserInfo(null) announces the change and writes id 0.
                    if (!checkInResult.isSuccess) {
                        checkIn(null, null)
                        saveUserInfo(null)
                    }
                }
            }
        }
    }


    /**
     * 检查用户登录状态
     */
    fun checkIn(user: LoginUser?, callback: AuthAccountManager.CheckInCallback?) {
        a_2.a(TAG).b("setUserInfo ")
        // Only a non-null user with a positive id is checked; otherwise nothing runs and the
        // callback is never called. The task goes to TaskManager, so this method returns at once.
        if(user!=null && user.userId>0){
            a_2.a(TAG).b("it.userId > 0 ")
            TaskManager.getInstance().execute(CheckInTask(user, callback))
        }

    }

    interface CheckInCallback {
        fun onResult(result: Boolean, modelResult: ModelResult<Any>)
    }

    private fun notifyAccountChange() {
       // Message 0 is the account-change case in the handler.
       handler.sendMessage(handler.obtainMessage(0))
    }



    fun saveLastMobile(mobileNumber: String) {
        // Uses its own key, which saveToLocal never writes, so the last mobile survives a logout;
        // apply writes in the background.
        val preferences = appContext.getSharedPreferences("account_info", Context.MODE_PRIVATE)
        val editor = preferences.edit()
        editor.putString("last_login_mobile_number", mobileNumber)
        editor.apply()
    }


}
