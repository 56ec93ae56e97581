/*
 * Settings screen that lists account, cache, update, feedback and legal-page entries and sends
 * every row tap through one shared click listener to the matching action. Update checks and logout
 * are delegated to an UpdatePresenter, which answers through the SettingsUpdateCallback methods
 * onCheckUpdateFinished and onLogout. Red badges for feedback and updates are set from stored
 * flags at creation and later switched on by BadgeChangeEvent posts on the EventBus. The presenter
 * must exist before the views are bound, because binding ends by asking it for the login state.
 */
package com.wellavio.android.module.settings.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bytedance.common.utility.Logger;
import com.wellavio.android.auto.FeedbackService_Proxy;
import com.wellavio.android.auto.LoginService_Proxy;
import com.wellavio.android.auto.MainService_Proxy;
import com.wellavio.android.auto.WebService_Proxy;
import com.wellavio.android.common.settings.SettingsKeys;
import com.wellavio.android.common.ui.ActionSheetDialog;
import com.wellavio.android.common.ui.ToastManager;
import com.wellavio.android.common.ui.slide.SlideActivity;
import com.wellavio.android.common.utils.ErrorLogger;
import com.wellavio.android.common.utils.ShopAppHelper;
import com.wellavio.android.model.ModelResult;
import com.wellavio.android.model.event.BadgeChangeEvent;
import com.wellavio.android.module.settings.R;
import com.wellavio.android.module.settings.SettingService;
import com.wellavio.android.module.settings.SettingsUpdateCallback;
import com.wellavio.android.module.settings.UpdatePresenter;
import com.wellavio.android.module.settings.cache.CacheManager;
import com.wellavio.android.module.settings.collection.CollectionActivity;
import com.wellavio.android.module.settings.update.UpdateConsts;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import logging.core.Logger2;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Acts as its own presenter listener, so each presenter result lands back in this activity on the
 * callback methods below.
 */
public class SettingActivity extends SlideActivity implements SettingsUpdateCallback {
    private UpdatePresenter presenter;
    /**
     * Set while an update check is pending and cleared in onCheckUpdateFinished, so repeated taps
     * start only one request.
     */
    private boolean checkingUpdate;
    private String tag = SettingActivity.class.getSimpleName();
    /**
     * Keys looked up under the server's setting-page object; resolveUrl also compares against them
     * to choose a fallback page.
     */
    private String communityKey = "COMMUNITY";
    private String userAgreementKey = "PRIVACY";
    /**
     * Built-in pages used when the server settings give no address for the matching key.
     */
    private String communityRulesUrl = "https://static.example/community/rules.html";
    private String userAgreementUrl = "https://static.example/agreement/index.html#/protocol.html";

    private View collectionHolder;
    private View bindAccountHolder;
    private View communityRulesHolder;
    private View clearCacheHolder;
    private TextView cacheCountView;
    private View checkUpdateHolder;
    private View feedbackHolder;
    private View feedbackRedDot;
    private View userAgreementHolder;
    private View aboutUsHolder;
    private View logoutHolder;
    private View logoutDivider;
    private View statusSyncHolder;
    private View updateRedDot;
    private TextView updateCountView;

    /**
     * Created on the first update check and reused for later ones.
     */
    private ProgressDialog progressDialog;




    /**
     * initPresenter has to run before the badge lines, since it is what finds updateRedDot and
     * feedbackRedDot through initViews.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPresenter();
        getApplicationContext().getSharedPreferences("update_info", Context.MODE_PRIVATE);
        if (UpdateConsts.getHasUpdate()) {
            updateRedDot.setVisibility(View.VISIBLE);
        }
        boolean showFeedbackBadge =
                SettingService.INSTANCE.getValue(SettingsKeys.showFeedbackRedBadge, false);
        if (showFeedbackBadge){
            feedbackRedDot.setVisibility(View.VISIBLE);
        }
        // Registered last, so badge events only reach fully bound views; onDestroy unregisters to
        // stop deliveries after the screen is gone.
        EventBus.getDefault().register(this);
    }
    @Override protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    /**
     * The listener is attached before initViews because initViews ends in updateLogoutLayout,
     * which calls presenter.isLogin().
     */
    private void initPresenter() {
        presenter = new UpdatePresenter(this);
        presenter.setListener(this);
        initViews();
    }

    /**
     * Reads lifeWebSettings, takes its settingPageUrl object and returns the entry under key as a
     * string. A missing object or entry throws, and that exception is only logged, so the result
     * stays null.
     */
    private String resolveUrl(String key) {
        String result;
        result = null;
        try{
            JSONObject webSettings = SettingService.INSTANCE
                    .getValue(SettingsKeys.lifeWebSettings, null);
            if (webSettings !=null) {
                result = webSettings.optJSONObject(SettingsKeys.settingPageUrl).get(key).toString();
            }
        } catch (Exception e) {
            Logger2.tag(tag).error(e);
        }
        // fall back to the built-in page when the server settings have no url
        if (TextUtils.isEmpty(result)) {
            if (key.equals(communityKey)) {
                result = communityRulesUrl;
            } else if (key.equals(userAgreementKey)) {
                result = userAgreementUrl;
            }
        }
        return result;
    }
    private void initViews() {
        collectionHolder = findViewById(R.id.collection_holder);
        bindAccountHolder = findViewById(R.id.bind_account_holder);
        communityRulesHolder = findViewById(R.id.community_rules_holder);
        clearCacheHolder = findViewById(R.id.clear_cache_holder);
        cacheCountView = (TextView) findViewById(R.id.cache_count);
        checkUpdateHolder = findViewById(R.id.check_update_holder);
        feedbackHolder = findViewById(R.id.feedback_holder);
        feedbackRedDot = findViewById(R.id.feedback_red_dot);
        userAgreementHolder = findViewById(R.id.user_agreement_holder);
        aboutUsHolder = findViewById(R.id.about_us_holder);
        logoutHolder = findViewById(R.id.logout_holder);
        updateRedDot = findViewById(R.id.update_red_dot);
        logoutDivider = findViewById(R.id.logout_divider);
        updateCountView = (TextView) findViewById(R.id.update_count);
        // Shows the device id from ShopAppHelper in the update_count text view.
        updateCountView.setText(ShopAppHelper.INSTANCE.getDeviceId());
        statusSyncHolder = findViewById(R.id.status_sync_holder);

        findViewById(R.id.back).setOnClickListener(onViewClickListener);

            // A long press on the title opens DebugActivity; the listener returns true to consume
            // the press.
            findViewById(R.id.title).setOnLongClickListener(new View.OnLongClickListener() {
                @Override public boolean onLongClick(View v) {
                    Intent intent = new Intent(SettingActivity.this, DebugActivity.class);
                    startActivity(intent);
                    return true;
                }
            });

        collectionHolder.setOnClickListener(onViewClickListener);
        bindAccountHolder.setOnClickListener(onViewClickListener);
        communityRulesHolder.setOnClickListener(onViewClickListener);
        clearCacheHolder.setOnClickListener(onViewClickListener);
        // The cache size is read once at binding time and changes again only when the clear-cache
        // dialog is confirmed.
        cacheCountView.setText(
                CacheManager.Companion.getInstance(getApplicationContext()).getCacheSize());
        checkUpdateHolder.setOnClickListener(onViewClickListener);
        feedbackHolder.setOnClickListener(onViewClickListener);
        userAgreementHolder.setOnClickListener(onViewClickListener);
        aboutUsHolder.setOnClickListener(onViewClickListener);
        logoutHolder.setOnClickListener(onViewClickListener);
        statusSyncHolder.setOnClickListener(onViewClickListener);
        // Hides or shows the logout row and its divider from the current login state.
        updateLogoutLayout();
    }

    private void showLogoutDialog() {
        ActionSheetDialog dialog = new ActionSheetDialog(this);
        // A single action sheet button is offered, so it arrives as position 0 in
        // dialogClickListener.
        dialog.showButtonsWithTitle(
                new int[] {R.string.setting_logout}, null, dialogClickListener, true,
                R.string.setting_logout_tip);
    }

    private ActionSheetDialog.ActionSheetListener dialogClickListener =
            new ActionSheetDialog.ActionSheetListener() {
                @Override
                public void onClick(View v, int pos) {
                    // Only the logout button triggers logout; the outcome comes back later through
                    // onLogout.
                    if (pos == 0) {
                        presenter.logout();
                    }
                }

                @Override
                public void onCancel() {
                }
            };

    /**
     * 点击事件的集合 View.OnClickListener.
     */
    private View.OnClickListener onViewClickListener = new View.OnClickListener() {

        // Rows are told apart by view id; an unmatched id does nothing.
        @Override public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.back) {
                onBackPressed();
            } else if (id == R.id.community_rules_holder) {

                try {
                    // resolveUrl returns a fallback for this key, and the result is URL-decoded as
                    // UTF-8 before parsing, so a stored value such as %3A becomes a colon in the
                    // opened address.
                    String community_rule_url = resolveUrl(communityKey);
                    Uri rulesUri =
                            Uri.parse(URLDecoder.decode(community_rule_url, "UTF-8"));
                    WebService_Proxy.INSTANCE.goWebPage(SettingActivity.this, rulesUri,
                            getResources().getString(R.string.xincao_rule));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else if (id == R.id.clear_cache_holder) {
                showClearCacheDialog();
            } else if (id == R.id.check_update_holder) {
                checkUpdate();
            } else if (id == R.id.user_agreement_holder) {

                try {
                    String user_agreement_url = resolveUrl(userAgreementKey);
                    Uri uri =
                            Uri.parse(URLDecoder.decode(user_agreement_url, "UTF-8"));
                    WebService_Proxy.INSTANCE.goWebPage(SettingActivity.this, uri,
                            getResources().getString(R.string.user_agreement));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else if (id == R.id.about_us_holder) {
                Intent intent = new Intent(SettingActivity.this, AboutActivity.class);
                startActivity(intent);
            } else if (id == R.id.logout_holder) {
                showLogoutDialog();
            } else if (id == R.id.feedback_holder) {
                openFeedback();
            } else if (id == R.id.collection_holder) {
                Intent intent = new Intent(SettingActivity.this, CollectionActivity.class);
                startActivity(intent);
            } else if (id == R.id.bind_account_holder) {
                LoginService_Proxy.INSTANCE.goToAccountActivity(SettingActivity.this);
            } else if (id == R.id.status_sync_holder) {
                Intent intent = new Intent(SettingActivity.this, AccountSyncActivity.class);
                startActivity(intent);
            }
        }
    };

    private void openFeedback() {
        // Hiding the dot also stores false for showFeedbackRedBadge, so onCreate will not show it
        // again on later visits.
        if (feedbackRedDot.getVisibility() == View.VISIBLE) {
            feedbackRedDot.setVisibility(View.GONE);
            SettingService.INSTANCE.setLocalSettingValue(this, SettingsKeys.showFeedbackRedBadge,
                    false);
        }
        // Opens the feedback list with the argument 1.
        FeedbackService_Proxy.INSTANCE.openFeedBackList(this, 1);
    }

    private void showClearCacheDialog() {

        new AlertDialog.Builder(this, R.style.CustomAlertDialog).setMessage(
                R.string.clear_cache_title)
                .setCancelable(false)
                .setNegativeButton(R.string.btn_cancel_update, null)
                .setPositiveButton(R.string.clear_cache, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        CacheManager.Companion.getInstance(getApplicationContext()).clearCache();
                        // Shows the formatted zero size instead of measuring the cache again after
                        // clearing.
                        cacheCountView.setText(
                                CacheManager.Companion.getInstance(getApplicationContext())
                                        .formatSize(0L));
                        ToastManager.showResId(SettingActivity.this, R.string.clear_cache_success);
                    }
                })
                .show();
    }

    private void checkUpdate() {

        Logger.d("checkupdate-test", "activity start check");
        // A tap while a check is pending is ignored; the progress dialog cannot be cancelled, so
        // it stays up until onCheckUpdateFinished dismisses it.
        if (!checkingUpdate) {
            checkingUpdate = true;
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setCancelable(false);
            }
            progressDialog.show();
            Logger.d("checkupdate-test", "activity check");
            presenter.checkForUpdate();
        }
    }

    public void updateLogoutLayout() {
        // Both the row and its divider follow the same state, so they appear and disappear
        // together.
        int state = presenter.isLogin() ? View.VISIBLE : View.GONE;
        logoutDivider.setVisibility(state);
        logoutHolder.setVisibility(state);
    }

    @Override public void onCheckUpdateFinished(ModelResult modelResult) {
        // Clearing the flag first lets the next tap start a new check whatever this result is.
        checkingUpdate = false;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        Logger2.tag(tag).info("check update finish has available " + modelResult.isSuccess());
        // Success is taken to mean an update is available and opens the confirm dialog; any other
        // result is handed to ErrorLogger to show its message.
        if (modelResult.isSuccess()) {
            new AlertDialog.Builder(this, R.style.CustomAlertDialog).setMessage(
                    R.string.update_available)
                    .setCancelable(false)
                    .setNegativeButton(R.string.btn_cancel_update, null)
                    .setPositiveButton(R.string.btn_start_update, updateConfirmListener)
                    .show();
        } else {
            ErrorLogger.INSTANCE.showResultMessage(modelResult);
        }
    }

    private DialogInterface.OnClickListener updateConfirmListener =
            new DialogInterface.OnClickListener() {
                // Shows a start notice and asks the presenter to begin the update; the dialog
                // dismisses itself.
                @Override public void onClick(DialogInterface dialog, int which) {
                    ToastManager.showResId(SettingActivity.this, R.string.update_start);
                    presenter.startUpdate();
                }
            };

    @Override public void onLogout(boolean success) {
        // On success the logout row is hidden, the main screen is opened on the discovery tab and
        // this screen closes; on failure the user only sees a toast.
        if (success) {
            ToastManager.showResId(SettingActivity.this, R.string.logout_success);
            updateLogoutLayout();
            navigateToDiscovery();
            finish();
        } else {
            ToastManager.showResId(SettingActivity.this, R.string.logout_fail);
        }
    }

    private void navigateToDiscovery() {
        Intent intent = new Intent();
        // The tab extra tells the main activity which tab to open.
        intent.putExtra("tab", "discovery");
        MainService_Proxy.INSTANCE.startMainActivity(this, intent);
        finish();
    }

    /**
     * Releasing the presenter here ties its lifetime to every path that closes the screen,
     * including the back button and logout.
     */
    @Override public void finish() {
        super.finish();
        presenter.release();
    }

    /**
     * Delivered on the main thread because it changes view visibility.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBadgeChangeEvent(BadgeChangeEvent event) {
        // The flags are Booleans, so each is checked for null before unboxing. The handler only
        // turns dots on; they are hidden elsewhere, for example in openFeedback.
        if (event != null && event.getData() != null) {
            if (event.getData().getFeedback() != null && event.getData().getFeedback()) {
                feedbackRedDot.setVisibility(View.VISIBLE);
            }
            if (event.getData().getVersionUpdate() != null && event.getData().getVersionUpdate()) {
                updateRedDot.setVisibility(View.VISIBLE);
            }
        }
    }
}
