/*
 * Receives WeChat SDK callbacks in a short-lived activity. onCreate builds an IWXAPI from the
 * configured app id, hands the launching intent to it with this activity as the event handler, and
 * then finishes. Responses arrive in onResp, which routes login results to WeChatAuthPresenter and
 * share results to the share service delegate. Two static slots hold a pending intent and an auth
 * code, and each fetch method hands its value out once.
 */
package com.mitanex.android.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.apm.agent.instrumentation.ActivityInstrumentation;
import com.bytedance.apm.agent.instrumentation.PageInstrumentation;
import com.wellavio.android.auto.ShareServiceDelegate_Proxy;
import com.wellavio.android.common.ShareConfig;
import com.wellavio.android.module.login.auth.WeChatAuthPresenter;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信回调通知。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Static, so the values outlive this activity, which finishes during onCreate; each slot is
     * read and cleared by its fetch method.
     */
    private static Intent pendingIntent;
    private static String pendingAuthCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PageInstrumentation.onAction("com.mitanex.android.wxapi.WXEntryActivity", "onCreate");
        ActivityInstrumentation.onTrace("com.mitanex.android.wxapi.WXEntryActivity", "onCreate", true);
        super.onCreate(savedInstanceState);
        String wechatId = ShareConfig.Companion.getWechatAppId();
        IWXAPI api = null;
        // With no configured app id, no API object is made and the intent is dropped.
        if (!TextUtils.isEmpty(wechatId)) {
            api = WXAPIFactory.createWXAPI(this, wechatId, true);
        }
        if (api != null) {
            api.handleIntent(getIntent(), this);
        }
        // Finishing inside onCreate means the activity never shows a screen of its own, whether or
        // not the intent was handled.
        finish();
        ActivityInstrumentation.onTrace("com.mitanex.android.wxapi.WXEntryActivity", "onCreate", false);
    }

    /**
     * Take-once read: returns the stored intent and resets the slot to null, so a second call
     * returns null until the slot is set again.
     */
    public static Intent fetchIntent() {
        Intent intent = pendingIntent;
        pendingIntent = null;
        return intent;
    }

    public static String fetchAuthCode() {
        String authCode = pendingAuthCode;
        pendingAuthCode = null;
        return authCode;
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        int type = baseResp.getType();
        // Type 1 is acted on only when the response really is a SendAuth.Resp; any other object
        // with that type is ignored.
        if (1 == type) {
            if (baseResp instanceof SendAuth.Resp) {
                WeChatAuthPresenter.getInstance((Context) this).handleResponse((SendAuth.Resp) baseResp);
                finish();
            }
        } else if (2 == type) {
            // Type 2 reports success exactly when errCode is 0; any other code is passed on as
            // false.
            ShareServiceDelegate_Proxy.INSTANCE.sendShareResult(0 == baseResp.errCode);
        }
    }

    @Override
    public void onResume() {
        PageInstrumentation.onAction("com.mitanex.android.wxapi.WXEntryActivity", "onResume");
        ActivityInstrumentation.onTrace("com.mitanex.android.wxapi.WXEntryActivity", "onResume", true);
        super.onResume();
        ActivityInstrumentation.onTrace("com.mitanex.android.wxapi.WXEntryActivity", "onResume", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityInstrumentation.onTrace("com.mitanex.android.wxapi.WXEntryActivity", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }
}
