/*
 * Listens for AppLog configuration callbacks through its two `a` methods; the no-argument one
 * passes the update on to the settings, login, request-signing, push and application helpers. A
 * single instance is created lazily. It keeps the Application from the first `getInstance` call,
 * and the later callbacks hand that Application to those services.
 */
package com.wellavio.android.life;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.wellavio.android.auto.EnumPushManage_Proxy;
import com.wellavio.android.auto.LoginService_Proxy;
import com.wellavio.android.auto.SettingService_Proxy;
import com.wellavio.android.common.app.ApplicationHelper;
import com.wellavio.android.common.security.RequestSigner;
import com.ss.android.common.applog.AppLog;
import com.ss.android.pushmanager.client.MessageAppManager;

import java.util.HashMap;

public class AppLogConfigListener implements AppLog.d {

    private static Context appContext;
    private static volatile AppLogConfigListener instance;

    private AppLogConfigListener() {}

    /**
     * Double-checked locking on the volatile field: the context passed on any later call is
     * ignored, so only the first caller's Application is kept.
     */
    public static AppLogConfigListener getInstance(Application context) {
        if (instance == null) {
            synchronized (AppLogConfigListener.class) {
                if (instance == null) {
                    instance = new AppLogConfigListener();
                    appContext = context;
                }
            }
        }
        return instance;
    }

    @Override
    public void a(boolean enabled) {

    }

    @Override
    public void a() {
        // Settings, login and signing info are refreshed only when both `AppLog.h()` and
        // `AppLog.l()` return non-empty strings; the push and helper steps below run either way.
        if (!TextUtils.isEmpty(AppLog.h()) && !TextUtils.isEmpty(AppLog.l())) {
            com.ss.android.a.a.a.a_2.a.a();
            SettingService_Proxy.INSTANCE.onApplogConfigUpdate();
            LoginService_Proxy.INSTANCE.onApplogConfigUpdate();
            RequestSigner.updateSecurityInfo();
        }
        // The new map goes to `AppLog.a` and then, in whatever state that call leaves it, to the
        // push manager.
        HashMap<String, String> map = new HashMap<>();
        AppLog.a(map);
        MessageAppManager.inst().handleAppLogUpdate(appContext, map);
        // The cast only holds because `getInstance` stored an Application here.
        EnumPushManage_Proxy.INSTANCE.initOnAppConfigUpdate((Application) appContext);
        ApplicationHelper.getInstance(appContext).init();
    }

}
