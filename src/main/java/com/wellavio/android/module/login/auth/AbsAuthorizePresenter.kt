/*
 * Turns a third-party authorization result into an account login, bind or registration request,
 * and reports the outcome to a ThirdAuthCallback listener. Subclasses open the platform's
 * authorization page through startAuthorize. Once a token or uid is available, the caller picks
 * authLogin, authBind, authBindWithProfileKey or authRegisterWithProfileKey. Each of these maps
 * the channel name with resolvePlatform and hands the request to platformApi with one of two
 * shared callbacks: loginCallback for authLogin, and bindCallback for the other three. Both
 * callbacks reach the caller only through listener, so it must be set before a request is made or
 * the result is dropped.
 */
package com.wellavio.android.module.login.auth

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import b.a.a_2
import com.bytedance.sdk.account.a.a.d
import com.bytedance.sdk.account.a.e
import com.bytedance.sdk.account.a.f
import com.wellavio.android.common.ShareConfig
import com.wellavio.android.common.utils.task.TaskPresenter
import com.wellavio.android.module.login.model.LoginUser
import com.wellavio.android.module.login.view.third.ThirdAuthCallback

/**
 * 第三方授权登录、绑定的 presenter 基类
 */

abstract class AbsAuthorizePresenter(context: Context) : TaskPresenter<ThirdAuthCallback>() {
    private val tag = "AbsAuthorizePresenter"
    // 授权平台接口
    private val platformApi: f = com.bytedance.sdk.account.c.c.b(context)
    // 账号接口
    private val bdAccountApi: e = com.bytedance.sdk.account.c.c.a(context)

    /**
     * Splits a login response three ways. A non-null e becomes a LoginUser for onAuthSuccess.
     * Otherwise a non-empty b() is passed as the first argument of onAuthLoginFail, which the
     * activity treats as a profile key to offer binding. Otherwise only c is passed, as the
     * message.
     */
    private val loginCallback = object : com.bytedance.sdk.account.a.a.a_2<d>() {
        override fun a(response: d) {
            //授权成功，登录
            a_2.a(tag).b("AbsApiCall:" + response.toString())

            if (response.e != null) {
                // 登录成功
                listener?.onAuthSuccess(LoginUser.fromResponse(response.e))
            } else if (!TextUtils.isEmpty(response.b())) {
                // 登录失败
                listener?.onAuthLoginFail(response.b(), null)
            } else {
                listener?.onAuthLoginFail(null, response.c)
            }
        }
    }

    /**
     * Shared by the bind, bind-with-profile-key and register requests, so a successful
     * registration also arrives as onAuthSuccess. Both failure overrides report response.b as the
     * error code; they differ only in whether the text comes from errorTip or from response.f.
     */
    private val bindCallback = object : com.ss.android.account.d {
        override fun a(response: d, errorTip: String, confirmTop: String, authToken: String) {
            // 该账号已经存在
            a_2.a(tag).b("onBindExist:" + errorTip.toString())
            listener?.onAuthFail(response.b, errorTip)
        }

        override fun a(response: d) {
            // 绑定错误
            a_2.a(tag).b("onBindError:" + response.f + response.b)
            listener?.onAuthFail(response.b, response.f)
        }

        override fun b(response: d) {
            // 绑定成功
            a_2.a(tag).b("onBindSuccess:" + response.e.toString())

            listener?.onAuthSuccess(LoginUser.fromResponse(response.e))
        }
    }

    /**
     * 启动授权页面
     */
    abstract fun startAuthorize(activity: Activity): Boolean

    /**
     * 授权登录
     *
     * @param platform
     * @param uid
     * @param accessToken
     * @param extra
     */
    fun authLogin(platform: String,
                  uid: String?,
                  accessToken: String?,
                  expiresIn: String?,
                  extra: String?) {
        a_2.a(tag).b("authLogin:" + platform + " " + uid + " " + extra)

        // An empty or null accessToken selects the call that takes uid instead of a token.
        // expiresIn must be a decimal long string: parseLong throws NumberFormatException on null
        // or non-numeric input before any request is sent.
        if (TextUtils.isEmpty(accessToken)) {
            // 如果直接登录不成功，跳转账号绑定页
            platformApi.b(
                    resolvePlatform(platform),
                    platform,
                    uid,
                    java.lang.Long.parseLong(expiresIn),
                    /*extra*/null,
                    loginCallback)
        } else {
            // 如果直接登录不成功，跳转账号绑定页
            platformApi.a(
                    resolvePlatform(platform),
                    platform,
                    accessToken,
                    java.lang.Long.parseLong(expiresIn),
                    /*extra*/null,
                    loginCallback)
        }
    }

    /**
     * 绑定用户已有的特定账号
     *
     * @param platform
     * @param profileKey
     */
    fun authBindWithProfileKey(platform: String,
                               profileKey: String?) {
        a_2.a(tag).b("authBindWithProfileKey:" + platform + " " + profileKey)

        // Sends a fixed expiry of 0 and no extra data; the outcome goes through bindCallback, the
        // same as authBind.
        platformApi.c(
                resolvePlatform(platform),
                platform,
                profileKey,
                /*expireTime*/0L,
                null,
                bindCallback)
    }

    /**
     * 注册（以其他方式登录、注册）
     *
     * @param platform
     * @param profileKey
     */
    fun authRegisterWithProfileKey(platform: String,
                                   profileKey: String?) {
        a_2.a(tag).b("authRegisterWithProfileKey:" + platform + " " + profileKey)

        // Takes the same arguments as authBindWithProfileKey but makes a different platformApi
        // call; the new account is still reported through bindCallback's success path.
        platformApi.d(
                resolvePlatform(platform),
                platform,
                profileKey,
                /*expireTime*/0L,
                null,
                bindCallback)
    }

    /**
     * 三方授权成功后，直接帮用户绑定第三方授权账号
     *
     * @param platform
     * @param uid
     * @param token
     */
    fun authBind(platform: String,
                 uid: String?,
                 token: String?,
                 expiresIn: String?) {
        a_2.a(tag).b("authBind:" + platform + " " + uid + " ")

        // Makes the same token-or-uid choice as authLogin, with the same parseLong requirement on
        // expiresIn, but results go to bindCallback.
        if (TextUtils.isEmpty(token)) {
            platformApi.b(
                    resolvePlatform(platform),
                    platform,
                    uid,
                    java.lang.Long.parseLong(expiresIn),
                    null,
                    bindCallback)
        } else {
            platformApi.a(
                    resolvePlatform(platform),
                    platform,
                    token,
                    java.lang.Long.parseLong(expiresIn),
                    null,
                    bindCallback)
        }
    }

    /**
     * 将第三方账号平台类型映射到三方帐号类型
     *
     * @param platform
     * @return
     */
    private fun resolvePlatform(platform: String): String {
        // Example: a platform equal to ShareConfig.weixinChannel yields shareTypeA, and any string
        // matching neither channel falls through to shareTypeC.
        return if (TextUtils.equals(platform, ShareConfig.qzoneChannel)) {
            ShareConfig.shareTypeB
        } else if (TextUtils.equals(platform, ShareConfig.weixinChannel)) {
            ShareConfig.shareTypeA
        } else {
            ShareConfig.shareTypeC
        }
    }
}
