package com.wellavio.android.life;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.wellavio.android.common.ActivityStackHelper;
import com.wellavio.android.common.AppContext;
import com.wellavio.android.common.network.NetworkManager;
import com.wellavio.android.common.ui.BaseActivity;

/**
 * The app's Application: sets up what the modules need before any screen opens — the context
 * holder, the activity stack, the network client, the image pipeline — and tells the base
 * activity which class is the splash.
 */
public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.init(this);
        ActivityStackHelper.init(this);
        com.wellavio.android.common.utils.ShopAppHelper.INSTANCE.setContext(AppContext.getAppContext());
        // Debug builds only log more; a run of failed requests forces a logout, as in release.
        NetworkManager.getInstance(AppContext.getAppContext())
                .init(AppContext.getInstance().isDebug(), true);
        ApplicationInfo info = getApplicationInfo();
        if (info.nativeLibraryDir == null) {
            // Not installed from an APK (a JVM host): Fresco's SoLoader still needs a library dir.
            info.nativeLibraryDir = new java.io.File(info.dataDir, "lib").getPath();
        }
        Fresco.initialize(this);
        com.wellavio.android.auto.SettingService_Proxy.INSTANCE.init(this);
        com.wellavio.android.auto.SettingService_Proxy.INSTANCE.initSettingKeyValues();
        com.wellavio.android.auto.LoginService_Proxy.INSTANCE.init(this);
        com.wellavio.android.auto.PersonService_Proxy.INSTANCHE.init(this);
        com.wellavio.android.auto.FixedListServiceDelegate_Proxy.INSTANCE.init(this);
        com.wellavio.android.auto.EnumMessageService_Proxy.INSTANCE.initMessageService();
        com.wellavio.android.auto.EnumMessageService_Proxy.INSTANCE.initMessageRepoService(this);
        com.wellavio.android.auto.PublishService_Proxy.INSTANCE.initPublishService(this);
        com.wellavio.android.module.detail.comment.CommentRepoManager.getInstance().setContext(this);
        BaseActivity.setSplashActivityClass(SplashActivity.class);
        com.ss.android.common.applog.AppLog.addConfigUpdateListener(AppLogConfigListener.getInstance(this));
        // X5 web core: set up off the main thread, then the web module preloads its pages.
        startService(new android.content.Intent().setClassName(this, "com.wellavio.android.module.web.X5CorePreLoadService"));
    }
}
