/*
 * Shows one extended goods item as a native header and fragment plus a web view that a plug-in
 * service provides through reflection. The launch intent carries the id, JSON, title and log data,
 * and the presenter reports its detail load back through the DetailLoadCallback methods. Detail
 * data goes to the web page only once the web bridge is attached and the detail load has
 * succeeded, whichever of the two happens second. Page visibility, back presses and activity
 * results are passed on. Callbacks from the page become event bus posts or analytics events.
 */
package com.mitanex.android.extengoods;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.UIUtils;
import com.mitanex.android.extengoods.model.ExtenGoodItem;
import com.wellavio.android.auto.VideoService_Proxy;
import com.wellavio.android.auto.WebExtenGoodsService_Proxy;
import com.wellavio.android.common.WebBridge;
import com.wellavio.android.common.analytics.MobLogger;
import com.wellavio.android.common.analytics.SceneManager;
import com.wellavio.android.common.ui.BaseActivity;
import com.wellavio.android.common.ui.ToastManager;
import com.wellavio.android.common.ui.WebViewBinder;
import com.wellavio.android.moblog.LogDataWrapper;
import com.wellavio.android.model.event.ExtenGoodChangeEvent;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ExtenGoodsActivity extends BaseActivity implements DetailLoadCallback {
    GoodsFragment fragment;
    //view
    private TextView titleView;
    private ImageView backButton;
    /**
     * Held weakly, so every use checks both the reference and get() for null before calling the
     * bridge.
     */
    private WeakReference<WebBridge> webViewRef;
    private View webView;
    private GoodsPresenter presenter;
    private View webContainer;

    /**
     * Set once a bridge is attached. Together with finishedShow it decides when detail data may be
     * sent. Volatile, so a write on one thread is seen on others.
     */
    private volatile boolean webReady;
    private volatile boolean finishedShow;

    private LogDataWrapper logData;


    /**
     * The extra keys here must match the ones read back in initData and addFragment. The log
     * wrapper travels as a Parcelable and is read with getParcelableExtra.
     */
    public static void jumpExtenGoodActivity(Activity activity, String goodId, String goodJson, String title, LogDataWrapper logDataWrapper) {
        Intent intent = new Intent(activity, ExtenGoodsActivity.class);
        intent.putExtra("good_id", goodId);
        intent.putExtra("good_title", title);
        intent.putExtra("good_json", goodJson);
        intent.putExtra("intent_mob_constant", logDataWrapper);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters: initWebView must run before attachWebView, which binds the placeholder
        // found there. initViews and initPresenter must both run before initData, which writes
        // into titleView and hands the data to the presenter.
        initWebView();
        attachWebView();

        initViews();

        initPresenter();

        initData();

        addFragment();
    }

    protected void initData() {
        String good_json = getIntent().getStringExtra("good_json");
        String item_id = getIntent().getStringExtra("good_id");
        String title = getIntent().getStringExtra("good_title");

        titleView.setText(title);
        presenter.bindData(item_id, good_json);

        logData = getIntent().getParcelableExtra("intent_mob_constant");
    }

    protected void initViews() {
        titleView = (TextView)findViewById(R.id.tv_title);
        backButton = (ImageView)findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        AppBarLayout appBarLayout = (AppBarLayout)findViewById(R.id.app_bar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Alpha is 0 with the bar fully expanded and reaches 1 at half the scroll range.
                // With range 200, offset 50 gives 1 - 100/200 = 0.5 and offset 100 gives 1. Beyond
                // that the computed value is above 1.
                int range = appBarLayout.getTotalScrollRange();
                int curOffset = Math.abs(verticalOffset);
                titleView.setAlpha(1 - (range - 2.0f * curOffset) / range);
            }
        });
    }

    protected void initWebView() {
        webView = findViewById(R.id.webview);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, but attachWebView only does work while no live bridge is held.
        attachWebView();
    }

    protected void attachWebView() {
        if (webViewRef == null || webViewRef.get() == null) {
            try {
                HashMap<String, String> map = new HashMap<>();
                WeakReference<Activity> ref = new WeakReference<>(this);
                // The proxy returns null when its reflective call fails. In that case webReady
                // stays false and no data or visibility messages are sent. Any exception that
                // escapes closes the page.
                webViewRef = WebExtenGoodsService_Proxy.INSTANCE.attach(ref, map);
                WebViewBinder binder = new WebViewBinder(this);
                if (webViewRef != null && webViewRef.get() != null) {
                    webContainer = webViewRef.get().getView();
                    // Puts the bridge's view in place of the layout placeholder. webContainer is
                    // the view that updateWebUI resizes later.
                    binder.bind(webView, webContainer);
                    setIsWebReady();
                }
            } catch (Exception e) {
                //插件模块挂了就退出该页面
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        WeakReference<Activity> ref = new WeakReference<>(this);
        // Detaches through the service directly rather than the proxy, using a new weak reference
        // to this activity, then drops the bridge reference.
        WebExtenGoodsService.INSTANCE.detach(ref);
        if (webViewRef != null) {
            webViewRef = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ResultHelper helper = new ResultHelper();
        // Only RESULT_OK counts as success; a cancel or any other code reports false.
        if (resultCode == RESULT_OK) {
            helper.notifyResult(true);
        } else {
            helper.notifyResult(false);
        }
    }


    protected void addFragment() {
        fragment = GoodsFragment.factory.create(GoodsFragment.class, getIntent().getStringExtra("good_id"), 0);
        // commitAllowingStateLoss lets the add go through even after state has been saved, but
        // then the transaction is not kept in the saved state.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragment).commitAllowingStateLoss();
    }

    protected void initPresenter() {
        presenter = new GoodsPresenter(this);
        presenter.setCallback(this);
    }

    public void setIsWebReady() {
        this.webReady = true;
        notifyWebDataIfReady();
    }

    protected void notifyWebDataIfReady() {
        //should send detail data if and only if loaded
        if (webReady && finishedShow) {
            if (webViewRef == null || webViewRef.get() == null) {
                return;
            }
            webViewRef.get().sendToJs("onDataFromNative", presenter.getNativeData());
        }
    }

    protected void updateWebUI(int width, int height) {
        //更新高度
        Logger.e("js-webview", "updateWebUI");
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) webContainer.getLayoutParams();
        // Keeps the page's aspect ratio at full screen width: width 375 and height 200 on a
        // 1080-pixel screen give 1080 * 200 / 375 = 576. webContainer is set only after a
        // successful attach.
        params.height = (int) (UIUtils.getScreenWidth(this) * height * 1.0f / width);
        params.width = UIUtils.getScreenWidth(this);
        webContainer.setLayoutParams(params);
    }

    @Override
    protected void onResume() {
        super.onResume();
        notifyPageVisibility(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        notifyPageVisibility(false);
    }

    protected void notifyPageVisibility(boolean visible) {
        // Sends {"visible": true} on resume and false on pause, only after attach; events that
        // come before the bridge is ready are dropped.
        if (webReady && webViewRef != null && webViewRef.get() != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("visible", visible);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            webViewRef.get().sendToJs("pageVisibility", jsonObject);
        }
    }

    @Override
    public void onLoadDetailSuccess(JSONObject data) {
        finishedShow = true;
        notifyWebDataIfReady();
    }

    @Override
    public void onLoadDetailFail(String msg) {
        // Only shows a toast. finishedShow stays false, so the web page never receives detail data
        // for this load.
        ToastManager.showResId(this, R.string.network_unavailable);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_exten_goods;
    }

    public Fragment getFragment() {
        return fragment;
    }

    @Override
    public void onBackPressed() {
        // While a video is full screen, a back press leaves full screen; only a later press closes
        // the page.
        if (VideoService_Proxy.INSTANCE.isFullScreen()) {
            VideoService_Proxy.INSTANCE.tryExitFullScreen();
        } else {
            super.onBackPressed();
        }
    }

    public void favourJsCallBack(final JSONObject data) {
        // Missing keys fall back to the opt defaults: 0, an empty string and false.
        int bizType = data.optInt("biz_type");
        String bizId = data.optString("biz_id");
        boolean isCollect = data.optBoolean("collect");
        EventBus.getDefault().post(new ExtenGoodChangeEvent(bizType, bizId, isCollect));
    }

    public LogDataWrapper getLogDataWrapper() {
        return logData;
    }

    public void logDataFromJsCallBack(final JSONObject data) {
        String eventName = data.optString("eventName");
        JSONObject params = data.optJSONObject("params");
        // Only the two collect events are reported and other names are ignored. params is null
        // when the key is absent, and reportMobEvent replaces it with an empty object.
        switch (eventName) {
            case "item_collect":
                reportMobEvent(MOB_TYPE.ITEM_COLLECT, params);
                break;
            case "item_collect_cancel":
                reportMobEvent(MOB_TYPE.ITEM_COLLECT_CANCEL, params);
                break;
            default:
                break;
        }
    }

    public enum MOB_TYPE {
        ITEM_COLLECT, ITEM_COLLECT_CANCEL
    }

    private void reportMobEvent(MOB_TYPE type, JSONObject params) {
        // Without a loaded item or launch log data, the event is skipped silently.
        if (presenter.getItem() == null || logData == null) {
            return;
        }
        ExtenGoodItem item = presenter.getItem();
        if (params == null) {
            params = new JSONObject();
        }
        try {
            // The shared fields are added to the object that came from the page, so that object is
            // changed in place. page and page_type are always "card".
            params.put("log_pb", item.getLog_pb());
            params.put("scene_name", SceneManager.INSTANCE.getSceneName());
            params.put("from_page", logData.getFrom_page());
            params.put("from_page_type", logData.getFrom_page_type());
            params.put("page", "card");
            params.put("page_type", "card");
            switch (type) {
                case ITEM_COLLECT:
                    MobLogger.getInstance().onEvent("item_collect", params);
                    break;
                case ITEM_COLLECT_CANCEL:
                    MobLogger.getInstance().onEvent("item_collect_cancel", params);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
