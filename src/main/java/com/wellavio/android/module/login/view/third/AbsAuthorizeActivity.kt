/*
 * Drives one third-party sign-in or bind from the platform's authorization page to a finished
 * login; the presenter makes the account requests and this activity handles every callback.
 * onCreate builds the presenter, registers itself as listener, shows a progress dialog and starts
 * authorization. onAuthorizeSuccess then sends a login or a bind depending on the request type
 * extra. Presenter callbacks either finish directly, or run handleLoginSuccess, check-in, the
 * channel-list fetch and onLifeLoginSuccess. They may instead open MobileAccountActivity with
 * request code 0 (missing avatar), 1 (profile-key bind or register) or 2 (fallback page), whose
 * results onActivityResult routes back into the flow.
 */
package com.wellavio.android.module.login.view.third

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import b.a.a_2
import com.wellavio.android.auto.SettingService_Proxy
import com.wellavio.android.common.callback.EventTracker
import com.wellavio.android.common.settings.SettingsKeys
import com.wellavio.android.common.ui.BaseActivity
import com.wellavio.android.common.ui.LoadingDialog
import com.wellavio.android.common.ui.ToastManager
import com.wellavio.android.common.utils.task.TaskManager
import com.wellavio.android.common.utils.ChannelListConfig
import com.wellavio.android.common.utils.ErrorLogger
import com.wellavio.android.model.ModelResult
import com.wellavio.android.module.concurrent.MainThreadHelper
import com.wellavio.android.module.login.AuthAccountManager
import com.wellavio.android.module.login.R
import com.wellavio.android.module.login.auth.AbsAuthorizePresenter
import com.wellavio.android.module.login.constants.LoginConstants
import com.wellavio.android.module.login.model.LoginUser
import com.wellavio.android.module.login.model.MobileAccountModel
import com.wellavio.android.module.login.view.mobile.MobileAccountActivity
import org.greenrobot.eventbus.EventBus
import com.wellavio.android.model.event.ChannelListChangedEvent
import org.json.JSONException
import org.json.JSONObject

/**
 * 第三方授权页的基类
 */

abstract class AbsAuthorizeActivity : BaseActivity(), ThirdAuthCallback {

    val REQ_CODE_WEIBO_SSO = 32973
    val REQ_CODE_QQ_SSO = 32974

    /**
     * Read from BUNDLE_KEY_REQUEST_TYPE in onCreate. Any value other than REQUEST_AUTH_LOGIN, such
     * as REQUEST_AUTH_BIND, makes onAuthorizeSuccess take the bind path.
     */
    private var requestType = AbsAuthorizeActivity.REQUEST_AUTH_LOGIN

    /**
     * Assigned in onCreate, and onDestroy calls release on it.
     */
    protected lateinit var mPresenter: AbsAuthorizePresenter

    private lateinit var context: Context
    private lateinit var progressDialog: LoadingDialog

    /**
     * Set when the profile-key page returns RESULT_CANCELED and registration is chosen. It skips
     * the missing-avatar page in onAuthSuccess and is passed as isSignIn to reportLoginEvents.
     */
    private var cancelled = false
    /**
     * Set when the profile-key page returns RESULT_OK; it also turns is_sign_up to 1 in
     * login_success.
     */
    private var loginConfirmed = false
    private var platform = ""
    private var actionSource = ""
    /**
     * True only on the bind path; handleLoginSuccess then shows a toast and finishes without
     * checking in.
     */
    private var bindOnly = false
    /**
     * Together with authorized, lets onResume tell the resume right after onCreate apart from a
     * later one.
     */
    private var firstResume = true

    /**
     * Saved by onAuthLoginFail and reused for request code 1 results and by onAuthFail; it stays
     * null if onAuthLoginFail never received a key.
     */
    private var profileKey: String? = null
    private var pendingUserInfo: LoginUser? = null  // 第三方登录直接成功后保存user
    private var authorized = false

    /**
     * Written by handleLoginSuccess and read later by onLifeLoginSuccess inside the TaskManager
     * runnable.
     */
    private var userInfo: LoginUser? = null // 登录成功后保存user

    private val tagName = TAG

    protected abstract fun createPresenter(): AbsAuthorizePresenter

    override fun getLayoutId(): Int {
        return R.layout.activity_authorize
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this

        // The listener is set before startAuthorize so that callbacks raised from that call onward
        // reach this activity.
        mPresenter = createPresenter()
        mPresenter.listener = this

        progressDialog = LoadingDialog(context)
        progressDialog.setMessage(getString(R.string.account_logging))
        progressDialog.show()

        // Missing extras become empty strings. platform is forwarded unchanged to the presenter
        // and to every MobileAccountActivity launch.
        platform = intent.getStringExtra("platform") ?: ""
        actionSource = intent.getStringExtra("action_source") ?: ""
        requestType = intent.getIntExtra(BUNDLE_KEY_REQUEST_TYPE, REQUEST_AUTH_LOGIN)

        // A false return finishes at once, with no result set.
        val suc = mPresenter.startAuthorize(this)
        if (!suc) {
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        a_2.a(tagName).b("onResume")

        // The first resume follows onCreate. Any later resume before onAuthorizeSuccess or
        // onAuthorizeFail has set authorized closes the activity. Once authorized is set,
        // returning from MobileAccountActivity keeps the activity open.
        if (firstResume) {
            firstResume = false
        } else {
            if (!authorized) {
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (progressDialog.isShowing) {
            progressDialog.dismiss()
        }
        mPresenter.release()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        a_2.a(tagName).b("onActivityResult requestCode：$requestCode resultCode：$resultCode")
        // Request 1 is the profile-key page. RESULT_OK (-1) binds the existing account with
        // profileKey, RESULT_CANCELED (0) registers instead, and a result code of 1 backs out;
        // other codes do nothing.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // 用户确认的合并（以第三方登录）
                loginConfirmed = true
                mPresenter.authBindWithProfileKey(platform, profileKey)
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // 以其他方式登录
                cancelled = true
                mPresenter.authRegisterWithProfileKey(platform, profileKey)
            } else if (resultCode == 1) {
                // 用户取消操作
                onBackPressed()
            }
        } else if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                var insertUserInfoIntoDb = false
                if (data != null) {
                    // A null data Intent counts as not saved. When the child reports
                    // user_info_saved as true, pendingUserInfo is cleared, so the branch below
                    // backs out instead of completing the login here.
                    insertUserInfoIntoDb = data.getBooleanExtra("user_info_saved", false)
                }

                if (insertUserInfoIntoDb) {
                    pendingUserInfo = null
                }

                // 补充完头像信息，弹出去后用户手动回来
                if (null != pendingUserInfo) {
                    handleLoginSuccess(pendingUserInfo)
                } else {
                    onBackPressed()
                }
            } else {
                onBackPressed()
            }
        } else if (requestCode == 2) {
            onBackPressed()
        }
    }

    /**
     * 授权成功
     * 这个时候要么直接调用登录成功的api，直接登录
     * 要么调用绑定的api，如果已经绑定过了，则提示合并
     *
     * @param platformId
     * @param token
     * @param expiresIn
     * @param sessionKey
     */
    override fun onAuthorizeSuccess(platformId: String?, token: String?,
            expiresIn: String?, sessionKey: String?) {
        a_2.a(tagName).b("onAuthorizeSuccess")
        authorized = true
        if (requestType == AbsAuthorizeActivity.REQUEST_AUTH_LOGIN) {
            // 直接登录
            mPresenter.authLogin(platform, platformId, token, expiresIn, sessionKey)
        } else {
            // 绑定
            bindOnly = true
            // 尝试直接绑定，如果返回错误再弹出提示
            mPresenter.authBind(platform, platformId, token, expiresIn)
        }
        // Sent on both paths as soon as the request is issued, before its outcome is known.
        reportLoginMethodChoose()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    /**
     * 授权失败
     *
     * @param error
     */
    override fun onAuthorizeFail(error: String?, sendResult: Boolean) {
        // Marks authorized so onResume does not also finish. The result is set to RESULT_CANCELED
        // only when sendResult is true.
        authorized = true
        a_2.a(tagName).b("onAuthorizeFail")
        progressDialog.dismiss()
        if (sendResult) {
            setResult(Activity.RESULT_CANCELED)
        }
        finish()
    }

    override fun onAuthSuccess(result: LoginUser?) {
        a_2.a(tagName).b("onAuthSuccess")
        // A null user is ignored and the progress dialog stays up.
        if (result == null) {
            return
        }

        // Example: a login whose avatarUrl is empty, with cancelled false, is parked in
        // pendingUserInfo, and scenario 8 opens with request code 0; onActivityResult completes it
        // later. After a registration (cancelled true), the avatar check is skipped.
        if (!cancelled && TextUtils.isEmpty(result.avatarUrl)) {
            pendingUserInfo = result
            // 可能需要出另一个界面补充信息
            val intent = Intent(this, MobileAccountActivity::class.java)
            intent.putExtra("platform", platform)
            intent.putExtra("scenario", 8)
            intent.putExtra("intent_need_logout", true)
            intent.putExtra("intent_is_third_login", true)
            intent.putExtra("action_source", actionSource)
            startActivityForResult(intent, 0)
        } else {
            handleLoginSuccess(result)
        }
    }

    private fun handleLoginSuccess(result: LoginUser?) {
        userInfo = result
        a_2.a(tagName).b("ttLoginSuccess is only bind $bindOnly")
        // Bind-only results stop here: the dialog dismissal, toast and finish are posted to the
        // main thread, and check-in is skipped.
        if (bindOnly) {
            MainThreadHelper.runOnMainThread(Runnable {
                progressDialog.dismiss()
                ToastManager.showResId(context, R.string.bind_success)
                finish()
            })
            return
        }

        // On success the login continues in fetchChannelListWhenLogin. On failure the account is
        // logged out, the saved user is cleared and the fallback page opens with request code 2,
        // whose result just backs out.
        AuthAccountManager.checkIn(result, object : AuthAccountManager.CheckInCallback {
            override fun onResult(isOk: Boolean, result: ModelResult<Any>) {
                a_2.a(tagName).b("setUserInfo result $isOk")
                if (isOk) {
                    // 登录成功后请求channellist并检查在线设置
                    fetchChannelListWhenLogin()
                    SettingService_Proxy.INSTANCE.getABTestSetting()
                } else {
                    a_2.a(tagName).b("check in fail,logout tt")
                    // 退出登录，重新登录
                    MobileAccountModel.logout(applicationContext)
                    AuthAccountManager.saveUserInfo(null)
                    MainThreadHelper.runOnMainThread(Runnable {
                        progressDialog.dismiss()
                        ErrorLogger.INSTANCE.showResultMessage(result)
                        startMobileAccountActivity(false, null, 2)
                    })
                }
            }
        })
    }

    /**
     * 登录成功后请求channellist
     */
    fun fetchChannelListWhenLogin() {
        // The runnable saves the fetched list only when it is non-null. It then always posts
        // ChannelListChangedEvent(true) and calls onLifeLoginSuccess, so a failed fetch still
        // completes the login.
        TaskManager.getInstance().execute(object : Runnable {
            override fun run() {
                val channelList = ChannelListConfig.instance.fetchChannelList()
                if (channelList != null) {
                    ChannelListConfig.instance.saveChannelList(channelList)
                }
                // 发送登录事件,频道列表更新完成
                EventBus.getDefault().post(ChannelListChangedEvent(true))
                onLifeLoginSuccess()
            }}) }

    /**
     * Runs inside the TaskManager runnable: the user is saved and events are reported there. Only
     * the dialog dismissal, toast, RESULT_OK and finish are posted to the main thread.
     */
    private fun onLifeLoginSuccess() {
        a_2.a(tagName).b("life login success")
        //更新用户信息
        AuthAccountManager.saveUserInfo(userInfo)
        // 第三方登录直接成功的上报登录事件
        reportLoginEvents(cancelled)
        //设置首次打开
        SettingService_Proxy.INSTANCE.setLocalSettingValue(this, SettingsKeys.firstOpenAppShowRegister, false)
        MainThreadHelper.runOnMainThread(Runnable {
            progressDialog.dismiss()
            ToastManager.showResId(this@AbsAuthorizeActivity, R.string.login_success)
            setResult(Activity.RESULT_OK)
            finish()
        })
    }

    /**
     * 授权登录失败
     * 有 profileKey 时带上它跳转第三方登录注册绑定页
     */
    override fun onAuthLoginFail(profileKey: String?, message: String?) {
        a_2.a(tagName).b("onAuthLoginFail $message")
        // A non-empty profileKey is kept, and the profile-key page opens with request code 1 while
        // the dialog stays showing. Without a key, the dialog is dismissed, the fallback page
        // opens with request code 2 and an error toast is shown.
        if (!TextUtils.isEmpty(profileKey)) {
            this.profileKey = profileKey

            startMobileAccountActivity(true, profileKey, 1)

            // 跳转第三方登录注册绑定页
        } else {
            progressDialog.dismiss()

            // 第三方登录，失败直接登录
            startMobileAccountActivity(false, null, 2)
            ToastManager.showResId(this, R.string.auth_login_error)

        }
    }

    /**
     * Always uses scenario 24; the profileKey extra is added only when key is non-null.
     */
    private fun startMobileAccountActivity(isThirdLoin: Boolean, key: String?, reqCode: Int) {
        a_2.a(tagName)
                .b("startMobileAccountActivity mIsThirdLoin is $isThirdLoin,requestCode is $reqCode")
        val intent = Intent(this@AbsAuthorizeActivity, MobileAccountActivity::class.java)
        intent.putExtra("platform", platform)
        intent.putExtra("scenario", 24)
        intent.putExtra("intent_is_third_login", isThirdLoin)
        if (key != null) {
            intent.putExtra("profileKey", key)
        }
        intent.putExtra("action_source", actionSource)
        startActivityForResult(intent, reqCode)

    }

    /**
     * 绑定失败
     *
     * @param errorCode
     * @param error
     */
    override fun onAuthFail(errorCode: Int, error: String?) {
        a_2.a(tagName).b("onAuthFail errorcode is $errorCode")
        progressDialog.dismiss()

        // 1030 只提示并关闭，不跳转登录注册绑定页
        if (errorCode == 1030) {
            ToastManager.showCentered(this, error)
            finish()
        } else {
            // Any other code shows the same text and reopens the profile-key page with request
            // code 1, using whatever profileKey is stored, so its result again leads to a bind or
            // a register.
            ToastManager.showCentered(this, error)

            // 跳转第三方登录注册绑定页
            val intent = Intent(this, MobileAccountActivity::class.java)
            intent.putExtra("platform", platform)
            intent.putExtra("scenario", 24)
            intent.putExtra("intent_is_third_login", true)
            intent.putExtra("profileKey", profileKey)
            intent.putExtra("action_source", actionSource)
            startActivityForResult(intent, 1)
        }
    }

    /**
     * 发送绑定成功、登录成功的事件
     *
     * @param isSignIn
     */
    private fun reportLoginEvents(isSignIn: Boolean) {
        // One JSONObject serves both events: binding_success is sent with action_source and
        // login_platform, then is_sign_up is added for login_success. Example: cancelled false and
        // loginConfirmed true gives is_sign_up 1, and both false gives 0.
        val eventParams = JSONObject()
        try {
            eventParams.put("action_source", LoginConstants.mobileKey)
            eventParams.put("login_platform", LoginConstants.userKey)
            EventTracker.getInstance().onEvent("binding_success", eventParams)
            eventParams.put("is_sign_up", if (isSignIn || loginConfirmed) 1 else 0)
            EventTracker.getInstance().onEvent("login_success", eventParams)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    /**
     * 发送 login_method_choose 事件
     */
    private fun reportLoginMethodChoose() {
        val eventParams = JSONObject()
        try {
            eventParams.put("action_source", LoginConstants.mobileKey)
            eventParams.put("login_platform", LoginConstants.userKey)
            EventTracker.getInstance().onEvent("login_method_choose", eventParams)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    /**
     * BUNDLE_KEY_REQUEST_TYPE is the intent extra read in onCreate, holding REQUEST_AUTH_LOGIN or
     * REQUEST_AUTH_BIND.
     */
    companion object {
        private val TAG = "AbsAuthorizeActivity"
        const val BUNDLE_KEY_REQUEST_TYPE = "bundle_request_type"

        const val REQUEST_AUTH_LOGIN = 1 // 登录
        const val REQUEST_AUTH_BIND = 2 // 绑定
        const val REQ_CODE_QQ_SSO = 32974
    }
}
