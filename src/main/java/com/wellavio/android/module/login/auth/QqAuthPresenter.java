/*
 * Starts QQ single sign-on by launching the login agent activity of the first QQ-family app that
 * resolves, then turns the activity result into success or failure calls on the inherited
 * listener. startAuthorize depends on clientId, which each constructor copies from ShareConfig
 * into a static field shared by all instances. The hosting activity must forward the result of the
 * launched intent to onActivityResult.
 */
package com.wellavio.android.module.login.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.wellavio.android.common.ShareConfig;
import com.wellavio.android.common.ui.ToastManager;

import java.util.List;

import org.json.JSONObject;

public class QqAuthPresenter extends AbsAuthorizePresenter {
    private static String clientId;
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final String TIM_PACKAGE = "com.tencent.tim";
    private static final String QQ_HD_PACKAGE = "com.tencent.minihd.qq";

    @Override
    public boolean startAuthorize(Activity activity) {
        // An empty clientId skips every launch; otherwise the packages are tried in the order
        // listed and the first that resolves is launched, so at most one agent starts.
        boolean isQQInstalled = !TextUtils.isEmpty(clientId)
                && (this.launchAgent(activity, QQ_PACKAGE) || this.launchAgent(activity, QQ_HD_PACKAGE)
                || this.launchAgent(activity, "com.qzone") || this.launchAgent(activity, TIM_PACKAGE));
        if (!isQQInstalled)
            ToastManager.showCentered(activity, "尚未安装QQ，请先安装QQ");
        return isQQInstalled;
    }

    /**
     * Builds an explicit intent to the agent activity in the given package, carrying the scope
     * list and client id; it is only started when queryIntentActivities finds a match, so a
     * missing app yields false rather than an exception.
     */
    private boolean launchAgent(Activity activity, String packageName) {
        Bundle params = new Bundle();
        params.putString("scope", "get_simple_userinfo,get_user_info,add_share,add_t,add_pic_t,add_topic,get_info,get_other_info,get_fanslist,get_idollist,add_idol,get_repost_list");
        params.putString("client_id", clientId);
        Intent intent = new Intent();
        intent.setClassName(packageName, "com.tencent.open.agent.AgentActivity");
        intent.putExtra("key_action", "action_login");
        intent.putExtra("key_params", params);
        try {
            List<ResolveInfo> list = activity.getPackageManager().queryIntentActivities(intent, 65536);
            if (list != null && !list.isEmpty()) {
                // onActivityResult takes no request code, so the caller must check for this one
                // before forwarding the result.
                activity.startActivityForResult(intent, 32974);
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void onActivityResult(int resultCode, Intent data) {
        Log.d("login_QZone", "" + resultCode);
        // -1 is Activity.RESULT_OK; 0 is reported as a user cancel, and any other result code
        // triggers no listener call.
        if (resultCode == -1) {
            if (data == null) {
                this.getListener().onAuthorizeFail("unknown", false);
                return;
            }
            // A missing error extra defaults to 0 and is treated as success.
            int errorCode = data.getIntExtra("key_error_code", 0);
            if (errorCode == 0) {
                String response1 = data.getStringExtra("key_response");
                try {
                    JSONObject response = new JSONObject(response1);
                    // getString throws when a key is absent; that is caught below and reported as
                    // invalid_reponse, the same as when a value is empty.
                    String token = response.getString("access_token");
                    String expire = response.getString("expires_in");
                    String openId = response.getString("openid");
                    if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expire) && !TextUtils.isEmpty(openId)) {
                        // QQ returns an access token directly, so the code argument is null.
                        this.getListener().onAuthorizeSuccess(token, null, expire, openId);
                        return;
                    }
                } catch (Exception e) {
                    Log.w("QQAuthorizePresenter", "parse sso reponse exception: " + e);
                }

                this.getListener().onAuthorizeFail("invalid_reponse", false);
            } else {
                String error1 = data.getStringExtra("key_error_msg");
                // If the error message extra is absent, null is passed on.
                this.getListener().onAuthorizeFail(error1, false);
            }
        } else if (resultCode == 0) {
            this.getListener().onAuthorizeFail("cancel", true);
        }

    }

    public QqAuthPresenter(Context ctx) {
        super(ctx);
        clientId = ShareConfig.Companion.getQqAppId();
    }
}
