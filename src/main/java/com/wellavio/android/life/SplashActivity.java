/*
 * Launch screen that picks the next page: if a saved flag says the guide was seen, it opens the
 * main screen and closes; otherwise it opens the guide for a result and closes when that returns.
 * onCreate makes the choice, and both a three-second timer started in each onResume and a handler
 * message may request it again; the navigated flag lets only the first request act.
 */
package com.wellavio.android.life;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bytedance.apm.agent.instrumentation.AppInstrumentation;
import com.bytedance.common.utility.collection.WeakHandler;
import com.facebook.drawee.view.SimpleDraweeView;
import com.mitanex.android.R;
import com.wellavio.android.auto.MainService_Proxy;
import com.wellavio.android.common.ui.BaseActivity;
import com.wellavio.android.module.splash.view.NewGuideActivity;

public class SplashActivity extends BaseActivity implements WeakHandler.a_2 {

    public static boolean sHasShowSplashAd = false;

    public static final int MSG_GO_TO_MAIN = 1;

    private SimpleDraweeView adImageView;
    private TextView skipTextView;

    private long resumeTimeMillis;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Never reset, so every trigger after the first returns early.
     */
    private boolean navigated = false;
    private boolean guideShown = false;
    private long staySpanMillis = 0;
    private long pendingTimeMillis = 0;
    private boolean adDisplayed = false;
    private boolean guidePending = false;
    BaseApplication app = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppInstrumentation.launcherActivity_onCreateStart("com.wellavio.android.life.SplashActivity");
        super.onCreate(savedInstanceState);

        // When another activity already sits below this one in its task, the splash closes at once
        // and shows nothing; the end timing call still runs before returning.
        if (!isTaskRoot()) {
            finish();
            AppInstrumentation.launcherActivity_onCreateEnd();
            return;
        }

        adImageView = (SimpleDraweeView) findViewById(R.id.img_ad);
        skipTextView = (TextView) findViewById(R.id.tv_skip);

        app = (BaseApplication) getApplication();

        navigateToNextPage();

        AppInstrumentation.launcherActivity_onCreateEnd();
    }

    @Override
    protected void setupImmersion() {
        // Hides the status bar by setting FLAG_FULLSCREEN on this window.
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onResume() {
        AppInstrumentation.launcherActivity_onResumeStart("com.wellavio.android.life.SplashActivity");
        super.onResume();
        resumeTimeMillis = System.currentTimeMillis();

        // Fires onFinish after 3000 ms and ignores ticks; since onCreate has normally already
        // navigated, this call usually returns at the guard.
        new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long arg0) {
            }

            @Override
            public void onFinish() {
                navigateToNextPage();
            }
        }.start();

        AppInstrumentation.launcherActivity_onResumeEnd();
    }

    @Override
    public void handleMsg(Message msg) {
        // Only MSG_GO_TO_MAIN is handled, and it goes through the same one-time guard as the other
        // triggers.
        switch (msg.what) {
            case MSG_GO_TO_MAIN:
                navigateToNextPage();
                break;
        }
    }

    private void navigateToNextPage() {
        if (navigated) {
            return;
        }

        // guide_exist defaults to false, so a fresh install or cleared data goes to the guide.
        SharedPreferences prefs = getSharedPreferences("guide_info", Context.MODE_PRIVATE);

        // Set before branching, so a pending guide is not launched twice.
        navigated = true;
        if (prefs.getBoolean("guide_exist", false)) {
            MainService_Proxy.INSTANCE.startMainActivity(this, new Intent());
            finish();
        } else {
            Intent intent = new Intent(this, NewGuideActivity.class);
            startActivityForResult(intent, 1001);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1001:
                // -1 is Activity.RESULT_OK and 0 is RESULT_CANCELED; only OK opens the main
                // screen, and every result code ends with this activity finishing.
                if (resultCode == -1) {
                    MainService_Proxy.INSTANCE.startMainActivity(this, new Intent());
                    finish();
                } else if (resultCode == 0) {
                    finish();
                }
                finish();
                break;
            default:
                break;
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Time on screen since the last onResume, in milliseconds; e.g. resumed at 10,000 and
        // paused at 12,500 gives 2,500.
        staySpanMillis = System.currentTimeMillis() - resumeTimeMillis;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        AppInstrumentation.launcherActivity_onWindowFocusChangedStart("com.wellavio.android.life.SplashActivity");
        super.onWindowFocusChanged(hasFocus);
        AppInstrumentation.launcherActivity_onWindowFocusChangedEnd();
    }

    public int WAIT_MAX_TIMES = 100;
    public volatile int times = 0;
}
