/*
 * Hosts one BrowserFragment that loads the URL given as the launching intent's data, and sets up
 * the title bar, orientation and back handling around it. onCreate binds the title bar views
 * first, because getPreviousPair then sets their text and click listeners. getPreviousPair reads
 * the intent extras, finishes at once when the URL fails UrlLoader.isHttpUrl, and otherwise copies
 * the non-empty extras into the fragment's argument Bundle and adds the fragment. The fragment is
 * kept only through a weak reference. A back press walks the WebView history through that
 * reference and finishes the activity once there is no history left.
 */
package com.wellavio.android.module.web.UI;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.common.utility.StringUtils;
import com.wellavio.android.common.ui.slide.SlideActivity;
import com.wellavio.android.module.web.R;
import com.wellavio.android.module.web.UrlLoader;
import com.ss.android.common.c.b_2;
import com.tencent.smtt.sdk.WebView;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Activity wrapping browser fragment.
 */
public class BrowserActivity extends SlideActivity {
    /**
     * Intent extra keys. SHOW_TOOLBAR, REFERER, GD_LABEL and GD_EXT_JSON are also reused unchanged
     * as argument keys in the fragment's Bundle.
     */
    public static final String BUNDLE_TITLE = "title";
    public static final String BUNDLE_SHOW_TOOLBAR = "show_toolbar";
    public static final String BUNDLE_LIST_ID = "list_id";

    public static final String BUNDLE_REFERER = "referer";
    public static final String BUNDLE_HIDE_RIGHT_BUTTON = "hide_more";
    public static final String BUNDLE_ORIENTATION = "orientation";

    public static final String BUNDLE_GD_LABEL = "gd_label";
    public static final String BUNDLE_GD_EXT_JSON = "gd_ext_json";


    /**
     * Values for the BUNDLE_ORIENTATION extra; requestOrientation maps any other value to the
     * sensor mode, the same as AUTO.
     */
    public static final int ORIENTATION_AUTO = 0;
    public static final int ORIENTATION_PORTRAIT = 1;
    public static final int ORIENTATION_LANDSCAPE = 2;

    protected View titleBar;
    protected TextView titleText;
    protected TextView backButton;
    protected TextView rightButton;
    protected ImageView closeButton;

    /**
     * Holding the fragment weakly means getWebView must cope with a cleared or never-set
     * reference.
     */
    private WeakReference<BrowserFragment> fragmentRef;

    /**
     * Stays -1 when the intent is null or carries no BUNDLE_LIST_ID extra.
     */
    private int listId = -1;
    private String dataUrl = null;
    private String title = "";
    /**
     * Same default that getPreviousPair passes to getIntExtra, so a missing extra and no intent
     * both give portrait.
     */
    private int orientation = ORIENTATION_PORTRAIT;
    private boolean hideRightButton;
    /**
     * Wall-clock milliseconds of the latest onResume; nothing else in this class sets it.
     */
    private long lastResumeTime = 0;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_browser;
    }

    @Override
    protected void onCreate(Bundle paramBundle) {
        // initBeforeCreate runs before super.onCreate. The two calls after it must stay in this
        // order, since getPreviousPair dereferences titleText, rightButton and backButton, which
        // are only assigned in releasePreviousActivity.
        initBeforeCreate();
        super.onCreate(paramBundle);
        releasePreviousActivity();
        getPreviousPair();
    }

    @Override
    protected void onResume() {
        super.onResume();
        lastResumeTime = System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void releasePreviousActivity() {
        // If R.id.title_bar is missing from the inflated layout, titleBar is null and the lookups
        // below throw.
        titleBar = findViewById(R.id.title_bar);
        titleText = (TextView) titleBar.findViewById(R.id.title);
        backButton = (TextView) titleBar.findViewById(R.id.back);
        rightButton = (TextView) titleBar.findViewById(R.id.right_text);
    }

    /**
     * Without an intent, every local below keeps its default and dataUrl stays null.
     */
    protected void getPreviousPair() {
        boolean showToolbar = false;
        String referer = null;
        boolean userWebViewTitle = false;
        String downloadAppLogExtra = null;
        boolean needHardwareAccelerate = false;
        String trackKey = null;
        String gd_label = null;
        String gd_ext_json = null;
        String wapHeaders = null;

        // 从intent中解析各种数据
        final Intent intent = getIntent();
        if (intent != null) {
            dataUrl = intent.getDataString();
            showToolbar = intent.getBooleanExtra(BUNDLE_SHOW_TOOLBAR, false);
            referer = intent.getStringExtra(BUNDLE_REFERER);
            orientation = intent.getIntExtra(BUNDLE_ORIENTATION, ORIENTATION_PORTRAIT);
            userWebViewTitle = intent.getBooleanExtra("bundle_user_webview_title", false);
            downloadAppLogExtra = intent.getStringExtra("bundle_download_app_log_extra");
            // The key means acceleration is turned off, and the flag is forwarded only when true;
            // the fragment passes its negation to enableHardwareAcceleration.
            needHardwareAccelerate = intent.getBooleanExtra("bundle_no_hw_acceleration", false);

            gd_label = intent.getStringExtra(BUNDLE_GD_LABEL);
            gd_ext_json = intent.getStringExtra(BUNDLE_GD_EXT_JSON);

            trackKey = intent.getStringExtra("webview_track_key");

            wapHeaders = intent.getStringExtra("wap_headers");

            hideRightButton = intent.getBooleanExtra(BUNDLE_HIDE_RIGHT_BUTTON, false);

        }

        // Applied before the URL check, so an activity that is about to finish still requests its
        // orientation.
        requestOrientation(orientation);

        if (intent != null) {
            title = intent.getStringExtra(BUNDLE_TITLE);
            listId = intent.getIntExtra(BUNDLE_LIST_ID, -1);
        }
        // A missing or empty title extra falls back to the ss_title_browser string.
        if (StringUtils.isEmpty(title)) {
            title = getString(R.string.ss_title_browser);
        }
        titleText.setText(title);
        rightButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);

        closeButton = (ImageView) findViewById(R.id.close_all_webpage);
        closeButton.setOnClickListener(clickListener);

        // Runs after the title bar is set up but before any fragment exists, so a rejected URL
        // never reaches a WebView.
        if (!UrlLoader.isHttpUrl(dataUrl)) {
            finish();
            return;
        }

        // 构造传递到fragment中的数据
        final Bundle bundle = new Bundle();
        // The URL and the three booleans are always put; the optional strings are added only when
        // non-empty. For example, a gd_label of "" leaves the key out rather than passing an empty
        // string.
        bundle.putString("bundle_url", dataUrl);
        bundle.putBoolean(BUNDLE_SHOW_TOOLBAR, showToolbar);
        bundle.putBoolean("bundle_use_day_night", true);
        bundle.putBoolean("bundle_user_webview_title", userWebViewTitle);
        if (!StringUtils.isEmpty(trackKey)) {
            bundle.putString("webview_track_key", trackKey);
        }
        if (!StringUtils.isEmpty(referer)) {
            bundle.putString(BUNDLE_REFERER, referer);
        }
        if (!TextUtils.isEmpty(downloadAppLogExtra)) {
            bundle.putString("bundle_download_app_log_extra", downloadAppLogExtra);
        }
        if (needHardwareAccelerate) {
            bundle.putBoolean("bundle_no_hw_acceleration", needHardwareAccelerate);
        }
        if (!StringUtils.isEmpty(gd_label)) {
            bundle.putString(BUNDLE_GD_LABEL, gd_label);
        }

        if (!StringUtils.isEmpty(gd_ext_json)) {
            bundle.putString(BUNDLE_GD_EXT_JSON, gd_ext_json);
        }

        if (!StringUtils.isEmpty(wapHeaders)) {
            bundle.putString("wap_headers", wapHeaders);
        }

        // findPreviousActivity is the protected factory for the fragment. The listener and the
        // weak reference are set before the commit, so they are in place before the fragment's
        // lifecycle starts.
        BrowserFragment fragment = findPreviousActivity();
        fragment.setListener(fragmentListener);
        fragmentRef = new WeakReference<>(fragment);
        fragment.setArguments(bundle);
        FragmentManager localFragmentManager = getSupportFragmentManager();
        FragmentTransaction localFragmentTransaction = localFragmentManager.beginTransaction();
        localFragmentTransaction.add(R.id.browser_fragment, fragment);
        localFragmentTransaction.commit();

        backButton.setOnClickListener(clickListener);

        closeButton = (ImageView) findViewById(R.id.close_all_webpage);
        closeButton.setOnClickListener(clickListener);

        // The enter event is sent only when gd_label is non-empty. A gd_ext_json that does not
        // parse is turned into a null extra object instead of skipping the event.
        if (!StringUtils.isEmpty(gd_label)) {
            JSONObject extObj = null;
            if (!StringUtils.isEmpty(gd_ext_json)) {
                try {
                    extObj = new JSONObject(gd_ext_json);
                } catch (Exception e) {
                    extObj = null;
                }
            }
            // statistics event for entering the page
            b_2.a(getApplicationContext(), "wap_stat", "wap_enter", gd_label,
                    0, 0, extObj);
        }

        // INVISIBLE hides the button but keeps its space, so the title stays where it is.
        if (hideRightButton) {
            rightButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Example: 2 gives SCREEN_ORIENTATION_LANDSCAPE, while 5 reaches default and gives
     * SCREEN_ORIENTATION_SENSOR.
     */
    public void requestOrientation(int orientation) {
        switch (orientation) {
            case ORIENTATION_AUTO:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                break;

            case ORIENTATION_PORTRAIT:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;

            case ORIENTATION_LANDSCAPE:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;

            default:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    /**
     * Returns a new fragment on every call; subclasses can override it to host a different
     * BrowserFragment subclass.
     */
    protected BrowserFragment findPreviousActivity() {
        return new BrowserFragment();
    }

    /**
     * Back goes through onBackPressed so WebView history applies; close finishes the activity
     * whatever history remains.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.back) {
                BrowserActivity.this.onBackPressed();
            } else if (id == R.id.close_all_webpage) {
                BrowserActivity.this.finish();
            }
        }
    };

    private BrowserFragment.FragmentListener fragmentListener = new BrowserFragment.FragmentListener() {

    };

    /**
     * Returns null before the fragment is attached, after it is collected, or when fragment.a() is
     * false; callers must null-check.
     */
    private WebView getWebView() {
        BrowserFragment fragment = fragmentRef != null ? fragmentRef.get() : null;
        if (fragment != null && fragment.a()) {
            return fragment.webView;
        } else {
            return null;
        }
    }

    @Override
    public void onBackPressed() {
        // Each press schedules the hidden close button to appear after 300 ms, then goes back one
        // page or finishes. Example: with one earlier page, the first press goes back and reveals
        // close, and the second press finishes.
        b_2.a(this, "webview", "click_back");
        // 当不显示close按钮时，300ms后显示
        if (closeButton != null && closeButton.getVisibility() != View.VISIBLE) {
            closeButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    closeButton.setVisibility(View.VISIBLE);
                }
            }, 300L);
        }
        WebView webView = getWebView();
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }


}
