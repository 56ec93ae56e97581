/* Stand-in for the Weibo SDK (not served): only the members this app calls. */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;

import com.sina.weibo.sdk.auth.a_2;
import com.sina.weibo.sdk.auth.c;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Single sign-on through the Weibo app: a(listener) opens the app's authorisation screen for
 * result (request 32973); a(request, result, data) hands its reply to the listener.
 */
public class SsoHandler {
    public static final int REQUEST_CODE = 32973;

    private final Activity activity;
    private final a_2 authInfo;
    private c listener;

    public SsoHandler(Activity activity, a_2 authInfo) {
        this.activity = activity;
        this.authInfo = authInfo;
    }

    public void a(c listener) {
        this.listener = listener;
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.sina.weibo", "com.sina.weibo.SSOActivity"));
        intent.putExtra("appKey", authInfo.appKey);
        intent.putExtra("redirectUri", authInfo.redirectUrl);
        intent.putExtra("scope", authInfo.scope);
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            listener.a(new WeiboException("weibo not installed"));
        }
    }

    public void a(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || listener == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
            if (data.getStringExtra("error") != null) {
                listener.a(new WeiboException(data.getStringExtra("error")));
            } else {
                listener.a(data.getExtras());
            }
        } else {
            listener.a();
        }
    }
}
