/*
 * Starts Weibo SSO through the Weibo SDK and reports the outcome to the listener through an SDK
 * listener built in the constructor. startAuthorize creates the handler that onActivityResult
 * later needs, so the hosting activity must forward its result after a start. appKey is a static
 * field that each constructor fills from ShareConfig.
 */
package com.wellavio.android.module.login.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.wellavio.android.common.ShareConfig;
import com.wellavio.android.common.ui.ToastManager;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

public class WeiboAuthPresenter extends AbsAuthorizePresenter {
    public static String appKey;
    public static String redirectUrl = "http://api.login.example/auth/login_success/";
    public static String scope = "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write";
    private Context context;
    private com.sina.weibo.sdk.auth.a_2 authInfo;
    private SsoHandler ssoHandler;
    private final com.sina.weibo.sdk.auth.c authListener;

    @Override
    public boolean startAuthorize(Activity activity) {
        // If the check on the Weibo package fails, a toast is shown and false is returned before
        // any SDK objects are created.
        if (!com.ss.android.common.util.d.b(activity, "com.sina.weibo")) {
            ToastManager.showCentered(activity, "尚未安装微博，请先安装微博");
            return false;
        } else {
            // authInfo is built from the application context, while SsoHandler gets the activity
            // itself.
            this.context = activity.getApplicationContext();
            this.authInfo = new com.sina.weibo.sdk.auth.a_2(this.context, appKey, redirectUrl, scope);
            this.ssoHandler = new SsoHandler(activity, this.authInfo);

            try {
                // A SecurityException here is swallowed and true is still returned, so no listener
                // call may follow.
                this.ssoHandler.a(this.authListener);
            } catch (SecurityException e) {
            }

            return true;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (this.ssoHandler != null) {
            // The handler is cleared after one forward, so only the first result after a start
            // reaches the SDK; later calls do nothing until startAuthorize runs again.
            this.ssoHandler.a(requestCode, resultCode, data);
            this.ssoHandler = null;
        }

    }

    public WeiboAuthPresenter(Context ctx) {
        super(ctx);
        this.authListener = new com.sina.weibo.sdk.auth.c() {
            @Override
            public void a(Bundle values) {
                com.sina.weibo.sdk.auth.b_2 accessToken = com.sina.weibo.sdk.auth.b_2.a(values);
                // The value in the expiry slot is accessToken.d() divided by 1000 in long
                // arithmetic, so 7200500 becomes "7200".
                WeiboAuthPresenter.this.getListener().onAuthorizeSuccess(accessToken.c(), null, String.valueOf(accessToken.d() / 1000L), accessToken.b());
            }

            @Override
            public void a(WeiboException error) {
                // SDK errors report the exception message and are not marked as cancels; the
                // no-argument callback below is the only cancel path.
                WeiboAuthPresenter.this.getListener().onAuthorizeFail(error.getMessage(), false);
            }

            @Override
            public void a() {
                WeiboAuthPresenter.this.getListener().onAuthorizeFail("cancel", true);
            }
        };
        // Set after the listener is built, overwriting the static field for every instance.
        appKey = ShareConfig.Companion.getSinaAppId();
    }
}
