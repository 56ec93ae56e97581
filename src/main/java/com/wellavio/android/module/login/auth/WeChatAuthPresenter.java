/*
 * Starts WeChat authorization through the WeChat open SDK and turns the returned SendAuth.Resp
 * into success or failure calls on the listener. One lazily created instance is shared through
 * getInstance; startAuthorize sends the request, and the response must later be handed to
 * handleResponse on that same instance.
 */
package com.wellavio.android.module.login.auth;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.wellavio.android.common.ShareConfig;
import com.wellavio.android.common.ui.ToastManager;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatAuthPresenter extends AbsAuthorizePresenter {
    private static volatile WeChatAuthPresenter instance;
    private IWXAPI api;

    /**
     * Double-checked locking on a volatile field; the context is used only by the first call, and
     * later arguments are ignored.
     */
    public static WeChatAuthPresenter getInstance(Context ctx) {
        if (instance == null) {
            synchronized (WeChatAuthPresenter.class) {
                if (instance == null) {
                    instance = new WeChatAuthPresenter(ctx);
                }
            }
        }
        return instance;
    }

    @Override
    public boolean startAuthorize(Activity activity) {
        // A new API object is created and registered on every call with a non-empty app id; with
        // an empty id the previous api, or null, is kept.
        String appId = ShareConfig.Companion.getWechatAppId();
        if (!TextUtils.isEmpty(appId)) {
            this.api = WXAPIFactory.createWXAPI(activity, appId, true);
            this.api.registerApp(appId);
        }

        // A null api and an uninstalled WeChat both lead to the toast and false.
        if (this.api == null || !this.api.isWXAppInstalled()) {
            ToastManager.showCentered(activity, "尚未安装微信，请先安装微信");
            return false;
        } else {
            try {
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wx_state";
                // Returns whatever sendReq reports; the answer comes back through handleResponse.
                return this.api.sendReq(req);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    public void handleResponse(SendAuth.Resp resp) {
        // Nothing happens while no listener is set.
        if (this.getListener() != null) {
            if (resp == null) {
                this.getListener().onAuthorizeFail("unknown", false);
            } else {
                int errorCode = resp.errCode;
                if (errorCode == 0) {
                    String code = resp.code;

                    try {
                        if (!TextUtils.isEmpty(code)) {
                            // WeChat gives an authorization code rather than a token, so the code
                            // goes in the second argument, with expiry "0" and an empty openId.
                            this.getListener().onAuthorizeSuccess(null, code, "0", "");
                            return;
                        }
                    } catch (Exception e) {
                        Log.w("WXAuthorizePresenter", "weixin sso exception: " + e);
                    }

                    this.getListener().onAuthorizeFail("invalid_reponse", false);
                } else {
                    String error1 = resp.errStr;
                    // Only error code -2 is flagged as a cancel; every other non-zero code is a
                    // plain failure carrying errStr.
                    boolean cancel = errorCode == -2;
                    this.getListener().onAuthorizeFail(error1, cancel);
                }

            }
        }
    }

    private WeChatAuthPresenter(Context ctx) {
        super(ctx);
    }
}
