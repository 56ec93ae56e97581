/*
 * A background IntentService that initializes the X5 environment each time it is started. When
 * view initialization finishes, it chooses between X5 and the system WebView and then preloads a
 * WebView. X5 is kept only when the "enable_x5" flag in lifeCommonSettings is true and
 * initialization succeeded; otherwise the system WebView is forced.
 */
package com.wellavio.android.module.web;

import android.app.IntentService;
import android.content.Intent;

import com.wellavio.android.auto.SettingService_Proxy;
import com.wellavio.android.common.settings.SettingsKeys;
import com.tencent.smtt.sdk.QbSdk;

import org.json.JSONObject;

public class X5CorePreLoadService extends IntentService {

    private static final String WORKER_NAME = "X5CorePreLoadService";

    public X5CorePreLoadService() {
        super(WORKER_NAME);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        initX5();

    }

    private void initX5() {
        // The application context is used so that the SDK does not hold on to this short-lived
        // service.
        QbSdk.initX5Environment(getApplicationContext(), initCallback);
    }

    /**
     * The field initializer runs at construction, so the callback exists before onHandleIntent
     * first uses it.
     */
    QbSdk.PreInitCallback initCallback = new QbSdk.PreInitCallback() {
        @Override
        public void onViewInitFinished(boolean isSuccess) {

            //x5内核初始化接口
            JSONObject jsonObject = SettingService_Proxy.INSTANCE.getValue(SettingsKeys.lifeCommonSettings, new JSONObject());
            // A missing setting reads as false, so without the setting the system WebView is
            // forced even after a successful init.
            boolean enable_x5 = jsonObject.optBoolean("enable_x5", false);
            if (enable_x5 && isSuccess) {
                QbSdk.preInit(getApplicationContext(), null);
            } else {
                QbSdk.forceSysWebView();
            }

            // This runs in both branches and passes on whether initialization succeeded.
            WebService.INSTANCE.preloadWebview(getApplicationContext(), isSuccess);

        }

        @Override
        public void onCoreInitFinished() {
        }
    };
}
