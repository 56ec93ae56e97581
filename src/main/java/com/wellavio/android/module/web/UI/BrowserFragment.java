/*
 * Runs one WebView inside a container, configures it from the fragment arguments, connects a
 * JavaScript bridge that exposes four methods, and loads the given URL. onCreateView creates the
 * LifeWebview and a layout listener that reports the visible height to the page. onActivityCreated
 * then reads the arguments, applies settings, builds the bridge and the download listener, and
 * loads the URL last. FragmentChromeClient passes page progress to onProgressUpdate and
 * postHideProgress, which share handler and hideProgressRunnable; both exist only after
 * onActivityCreated has run. The lifecycle callbacks unblock network loads, send pageVisibility
 * events to the page, remove the listener, and destroy the bridge and the WebView in turn.
 */
package com.wellavio.android.module.web.UI;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.widget.ProgressBar;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.wellavio.android.common.JsBridge;
import com.wellavio.android.common.LifeWebview;
import com.wellavio.android.common.ui.BaseActivity;
import com.wellavio.android.common.utils.AppUtils;
import com.wellavio.android.common.x5.X5WebClient;
import com.wellavio.android.common.x5.X5WebViewHelper;
import com.wellavio.android.module.web.FileChooserChromeClient;
import com.wellavio.android.module.web.JsFetchMethod;
import com.wellavio.android.module.web.OpenSchemaMethod;
import com.wellavio.android.module.web.R;
import com.wellavio.android.module.web.ReadyMethod;
import com.wellavio.android.module.web.SupportedMethodHandler;
import com.wellavio.android.module.web.WebBridgeHandler;
import com.wellavio.android.module.web.WebSettingsBuilder;
import com.wellavio.android.module.web.WebViewCleaner;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment containing app browser
 */
public class BrowserFragment extends com.bytedance.ies.uikit.base.a_2 implements WeakHandler.a_2 {

    /*package*/
    View rootView;
    /**
     * The web view.
     */
    public LifeWebview webView;
    /**
     * Url passed in bundle.
     */
    protected String pageUrl;
    /**
     * Button text, defaults to download.
     */
    protected String buttonText;
    /**
     * Bridge handler for JavaScript calls.
     */
    private WebBridgeHandler jsInterface;
    /**
     * Created in onActivityCreated as a WeakHandler with this fragment as the callback, so its
     * messages arrive at handleMsg; it is null before that.
     */
    Handler handler;
    /**
     * Posted by postHideProgress and removed by onProgressUpdate, so a late progress update can
     * cancel a pending hide.
     */
    Runnable hideProgressRunnable;
    private Resources resources;
    /**
     * Weak reference of activity.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Container enclosing {@link WebView}.
     */
    private ViewGroup webContainer;
    /**
     * Makes the first onResume skip the visibility event; only later resumes report "visible".
     */
    private boolean resumedBefore = false;
    /**
     * ProgressBar showing page loading progress.
     */
    private ProgressBar progressBar;
    /**
     * Callback notified when the custom view is hidden.
     */
    /*package*/ IX5WebChromeClient.CustomViewCallback customViewCallback;

    /**
     * Stored by setListener; FragmentListener declares no methods.
     */
    protected FragmentListener listener;
    /**
     * Direct download info.
     */
    /*package*/ String openUrl;
    /*package*/ String packageName;
    /*package*/ String downloadAppName;
    /*package*/ String downloadAppLogExtra;

    /**
     * is WebBrowser use webpage Title as its own
     */
    /*package*/ boolean useWebViewTitle = false;
    /*package*/ boolean pendingLoad = false;
    /**
     * Set from "bundle_enable_app_cache"; it chooses LOAD_CACHE_ELSE_NETWORK over LOAD_DEFAULT.
     */
    private boolean cacheEnabled = false;
    /**
     * Parsed from "wap_headers"; stays null when that string is empty or not valid JSON.
     */
    private JSONObject headers;
    private JsBridge jsBridge;
    /**
     * Created in onActivityCreated; onActivityResult forwards file-chooser results to it.
     */
    FragmentChromeClient chromeClient;
    /**
     * True while page loading progress is being shown.
     */
    public boolean progressActive = false;

    /**
     * On every global layout, measures the visible window frame and calls the page's
     * onViewHeightChanged through a javascript: URL. The script's try/catch makes pages without
     * that function ignore the call. Example: a frame with top 75 and bottom 1920 passes 1845.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            if (webView != null) {
                webView.getWindowVisibleDisplayFrame(r);
                webView.loadUrl(String.format(Locale.getDefault(), "javascript:try{onViewHeightChanged(%1d)}catch(ex){}", r.bottom - r.top));

            }
        }
    };

    /**
     * Gets fragment layout.
     *
     * @param inflater           Layout built into this inflater.
     * @param container          Layout inflated into this container.
     * @param savedInstanceState Saved instance state bundle, used to restore state when activity was killed.
     * @return Inflated layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Subclass layouts from getLayoutResId must still contain ss_htmlprogessbar and
        // ss_webview, or the lookups below return null.
        View layout = inflater.inflate(getLayoutResId(), container, false);

        // Progress bar.
        progressBar = (ProgressBar) layout.findViewById(R.id.ss_htmlprogessbar);
        // The web view.
        webView = new LifeWebview(getActivity().getApplication());
        webContainer = (ViewGroup) layout.findViewById(R.id.ss_webview);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // The listener is attached before the view is added to the container, so the first layout
        // pass already reports a height.
        webView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        webContainer.addView(webView);
        return layout;
    }

    /**
     * Gets layout resource ID.
     *
     * @return Layout resource ID
     */
    protected int getLayoutResId() {
        return R.layout.fragment_browser;
    }

    /**
     * Initializes views and states.
     *
     * @param savedInstanceState Saved instance state bundle, used to restore state when activity was killed.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onProgressUpdate and postHideProgress dereference handler, so chrome-client progress
        // must not arrive before this point.
        handler = new WeakHandler(this);
        hideProgressRunnable = new Runnable() {
            @Override
            public void run() {
                hideProgress();
            }
        };
        activityRef = new WeakReference<>(getActivity());
        // Relies on getActivity() being non-null here; getAppVersion below reads activityRef the
        // same way.
        resources = activityRef.get().getResources();

        String url = "";
        boolean needHardwareAccelerate = false;
        Bundle args = getArguments();
        String headerString = "";
        if (args != null) {
            // True means acceleration is turned off, since the builder receives its negation.
            needHardwareAccelerate = args.getBoolean("bundle_no_hw_acceleration", false);
            cacheEnabled = args.getBoolean("bundle_enable_app_cache", false);
            url = args.getString("bundle_url");
            // A missing URL becomes "", so loadUrl and pageUrl never get null.
            if (url == null)
                url = "";
            openUrl = args.getString("bundle_open_url");
            packageName = args.getString("bundle_package_name");
            downloadAppName = args.getString("bundle_download_app_name");
            downloadAppLogExtra = args.getString("bundle_download_app_log_extra");
            args.getString("referer");
            // The second argument is the fallback used when the key is absent.
            buttonText = args.getString("bundle_button_text", getString(R.string.detail_download));

            useWebViewTitle = args.getBoolean("bundle_user_webview_title", false);
            String gdExtJson = args.getString("gd_ext_json");
            headerString = args.getString("wap_headers");

            // gd_ext_json fills downloadAppLogExtra only when no log extra was given. For example,
            // no log extra plus a gd_ext_json string means that string is used.
            if (TextUtils.isEmpty(downloadAppLogExtra) && !TextUtils.isEmpty(gdExtJson)) {
                downloadAppLogExtra = gdExtJson;
            }
            // A malformed header string is ignored and headers stays null.
            try {
                if (!StringUtils.isEmpty(headerString))
                    headers = new JSONObject(headerString);
            } catch (JSONException e) {
            }
        } else {
            buttonText = getString(R.string.detail_download);
        }


        // Cookie acceptance is set on the shared CookieManager instance, so it is not limited to
        // this WebView.
        CookieManager.getInstance().setAcceptCookie(true);

        // The user agent is "life_" plus versionName plus " Channel/" plus the channel. When the
        // package lookup fails, the version part is empty, giving "life_ Channel/<channel>".
        WebSettingsBuilder.with(getActivity())
                .enableHardwareAcceleration(!needHardwareAccelerate)
                .setUserAgent("life_" + getAppVersion() + " Channel/" + AppUtils.getUmengChannel(activityRef.get()))
                .apply(webView);

        // Create a JS interface with context as the activity and web view as the web view passed from the
        // web fragment.
        jsInterface = new WebBridgeHandler(getActivity());
        // fragment is set right after construction because every callback in FragmentChromeClient
        // dereferences it.
        chromeClient = new FragmentChromeClient();
        chromeClient.fragment = this;
        if (jsInterface != null) {
            // The bridge wraps webView with an X5WebClient, this chrome client, the handler and
            // the handler's allowed hosts; the handler is then given the bridge back.
            jsBridge = (JsBridge) JsBridge
                    .create(webView)
                    .setBridgeName("bytedance")
                    .setWebViewClient(new X5WebClient())
                    .setWebChromeClient(chromeClient)
                    .setBridgeHandler(jsInterface)
                    .setAllowedHosts(jsInterface.getAllowedHosts());
            jsInterface.setJsBridge(jsBridge);
        }

        // Must come after the bridge is built, because registerJsHandlers dereferences jsBridge.
        registerJsHandlers();

        // Detect downloads and fire appropriate intents to handle file downloads.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.addCategory(Intent.CATEGORY_BROWSABLE);
                try {
                    i.setData(Uri.parse(url));
                    startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        webView.getSettings().setCacheMode(cacheEnabled ? WebSettings.LOAD_CACHE_ELSE_NETWORK : WebSettings.LOAD_DEFAULT);
        // Content debugging is switched on only when the channel equals "local_test"; a null
        // channel skips it.
        if (this.getChannelName(getActivity().getApplicationContext()) != null &&
                this.getChannelName(getActivity().getApplicationContext()).equals("local_test")) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // Load URL.
        pageUrl = url;
        // Loading comes last, so all clients, handlers and settings apply to the first request.
        webView.loadUrl(url);
    }

    /**
     * Override this method to register more Js interfaces.
     */
    protected void registerJsHandlers() {
        // Each name is added to the list and registered under the same string, and the list is
        // then published through setSupportedMethods. An override that does not call super drops
        // these four methods.
        ArrayList<String> supportedMethodList = new ArrayList<>();
        supportedMethodList.add("isSupported");
        jsBridge.registerMethod("isSupported", new SupportedMethodHandler());
        supportedMethodList.add("ready");
        jsBridge.registerMethod("ready", new ReadyMethod(jsBridge));

        supportedMethodList.add("openSchema");
        jsBridge.registerMethod("openSchema", new OpenSchemaMethod(activityRef));

        supportedMethodList.add("fetch");
        jsBridge.registerMethod("fetch", new JsFetchMethod(jsBridge));

        jsBridge.setSupportedMethods(supportedMethodList);
    }

    private String getChannelName(Context context) {
        return AppUtils.getUmengChannel(context);
    }

    /**
     * Handler {@link Activity#onActivityResult(int, int, Intent)}.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards results so the file chooser started by the chrome client receives them.
        super.onActivityResult(requestCode, resultCode, data);
        if (chromeClient != null) {
            chromeClient.onFileChooserResult(requestCode, resultCode, data);
        }
    }

    /**
     * Override resume to unblock webview.
     */
    @Override
    public void onResume() {
        // Lifts any network block and cancels a pending 10011 message, which would otherwise block
        // loads again after the resume.
        if (webView != null) {
            webView.getSettings().setBlockNetworkLoads(false);
            if (handler != null) {
                handler.removeMessages(10011);
            }
        }
        super.onResume();
        // The background is reapplied on each resume. Only resumes after the first one send
        // visible=true to the page.
        X5WebViewHelper.resume(webView);
        applyBackground();
        if (resumedBefore) {
            notifyPageVisibility(true);
        }
        resumedBefore = true;
    }

    /**
     * Override pause to pause the web view and notify page visibility.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Pauses the WebView, runs the cleaner's pause step, then tells the page it is hidden.
        X5WebViewHelper.pause(webView);
        WebViewCleaner.onPause(getActivity(), webView);
        notifyPageVisibility(false);

    }

    /**
     * Sends a "pageVisibility" event carrying {"visible": true|false}. It is skipped without a
     * jsInterface, and any exception is printed rather than thrown.
     */
    private void notifyPageVisibility(boolean visible) {
        // Notify webview page visibility changes
        try {
            JSONObject data = new JSONObject();
            if (jsInterface != null) {
                data.put("visible", visible);
                jsInterface.dispatchEvent("pageVisibility", data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Removes the layout listener while the web view is still attached to its window, so no
     * further javascript: URLs are loaded into it.
     */
    @Override
    public void onDestroyView() {
        webView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        super.onDestroyView();
    }

    /**
     * Override destroy to release the bridge and call {@link WebViewCleaner#clean(WebView)}.
     */
    @Override
    public void onDestroy() {
        // The bridge is released before the WebView is cleaned, hidden, emptied of child views and
        // destroyed; webView must not be used after this.
        super.onDestroy();
        if (jsInterface != null) {
            jsInterface.release();
        }
        // The layout listener was already removed in onDestroyView, while the view was attached.
        WebViewCleaner.clean(webView);
        if (webView != null) {
            webView.setVisibility(View.GONE);
            webView.removeAllViews();
            webView.destroy();
        }
    }

    @Override
    public void handleMsg(Message msg) {
        // Message 10011 blocks network loads only when a() returns false; exceptions from the
        // settings call are swallowed.
        switch (msg.what) {
            case 10011:
                if (!a()) {
                    if (webView != null) {
                        try {
                            webView.getSettings().setBlockNetworkLoads(true);
                        } catch (Exception e) {

                        }
                    }
                }
                break;
        }
    }

    /**
     * Applies a white background.
     */
    protected void applyBackground() {
        // Called from onResume, so the WebView background is reset to white each time the fragment
        // returns.
        webView.setBackgroundColor(resources.getColor(R.color.white));
        webView.setBackgroundColor(resources.getColor(R.color.white));
    }

    /**
     * Update page loading progress if needed.
     */

    public void onProgressUpdate(int progress) {
        // progressActive is set even without a progress bar. Each update cancels a pending hide,
        // and when shouldShowProgress is false the bar is forced to GONE.
        progressActive = true;
        if (progressBar == null) {
            return;
        }
        progressBar.setProgress(progress);
        handler.removeCallbacks(hideProgressRunnable);
        if (!shouldShowProgress()) {
            progressBar.setVisibility(View.GONE);
            return;
        }
        if (progressBar.getVisibility() == View.VISIBLE) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Hide progress bar if it's visible.
     */
    public void hideProgress() {
        // progressActive is cleared even when the early return leaves the bar unchanged.
        progressActive = false;
        if (progressBar == null || progressBar.getVisibility() != View.VISIBLE
                || !shouldShowProgress()) {
            return;
        }
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Hide progress bar after progress are full for 500ms.
     */
    public void postHideProgress() {
        // Example: progress reaching 100 schedules the hide for 500 ms later; another update in
        // that window cancels it.
        handler.removeCallbacks(hideProgressRunnable);
        handler.postDelayed(hideProgressRunnable, 500);
    }

    /**
     * @return Current app version.
     */
    private String getAppVersion() {
        // Returns "" when the package cannot be found; activityRef must still hold the activity.
        try {
            return activityRef.get().getPackageManager().
                    getPackageInfo(activityRef.get().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Set listener for fragment events.
     *
     * @param listener Listener to handle fragment events.
     */
    public void setListener(FragmentListener listener) {
        this.listener = listener;
    }

    /**
     * Listener for fragment events.
     */
    public interface FragmentListener {

    }

    /**
     * @return True if progress bar should be created and shown.
     */
    protected boolean shouldShowProgress() {
        // Subclasses return false to keep the bar hidden, because onProgressUpdate then sets it to
        // GONE.
        return true;
    }

    /**
     * Chrome client forwarding progress and title changes to the fragment.
     */
    /*package*/
    class FragmentChromeClient extends FileChooserChromeClient {
        /**
         * Assigned by onActivityCreated after construction and read by every callback below.
         */
        BrowserFragment fragment;

        protected FragmentChromeClient() {
            // Passes the enclosing fragment to FileChooserChromeClient.
            super(BrowserFragment.this);
        }

        @Override
        public void onGeolocationPermissionsHidePrompt() {
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            fragment.onProgressUpdate(newProgress);
            // Any value of 100 or more schedules the delayed hide instead of hiding at once.
            if (newProgress >= 100) {
                fragment.postHideProgress();
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // The page title replaces the activity title only when useWebViewTitle is set, the
            // activity exists, and the title is non-empty and not "about:blank".
            if (fragment.useWebViewTitle &&
                    fragment.getActivity() != null && !StringUtils.isEmpty(title) && !TextUtils.equals(title, "about:blank")) {
                fragment.getActivity().setTitle(title);
            }
        }

        @Override
        public void onHideCustomView() {
            // With no rootView, only the stored callback is dropped; otherwise rootView is cleared
            // and the callback is told the view is hidden.
            if (fragment.rootView == null) {
                fragment.customViewCallback = null;
                return;
            }

            if (fragment.getActivity() != null) {
                boolean isBaseActivity = fragment.getActivity() instanceof BaseActivity;
            }
            com.bytedance.common.utility.k.a(fragment.getActivity(), false);
            fragment.rootView = null;
            fragment.customViewCallback.onCustomViewHidden();
        }

        @Override
        public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
        }
    }

}
