/*
 * Settings screen with rows for the rules pages, cache clearing, update check, feedback, user
 * agreement, about and logout, plus extra rows shown only on the local test channel. onCreate
 * creates a SettingPresenter and then calls initViews, which wires every row to one shared click
 * listener; the presenter answers through onCheckUpdateFinished and onLogout. The update and
 * feedback red dots start from stored state and are later switched on by BadgeChangeEvent. The
 * activity is registered with EventBus for that event between onCreate and onDestroy. Tapping the
 * title five times in quick succession reveals a device info block.
 */
package com.wellavio.android.module.settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.common.utility.Logger;
import com.wellavio.android.auto.FeedbackService_Proxy;
import com.wellavio.android.auto.PersonService_Proxy;
import com.wellavio.android.auto.SchemaService_Proxy;
import com.wellavio.android.auto.WebService_Proxy;
import com.wellavio.android.common.ui.BaseActivity;
import com.wellavio.android.common.ui.ListDialog;
import com.wellavio.android.common.ui.ToastManager;
import com.wellavio.android.common.utils.AppBadges;
import com.wellavio.android.common.utils.AppUtils;
import com.wellavio.android.model.event.BadgeChangeEvent;
import com.wellavio.android.module.settings.data.cache.CacheManager;
import com.wellavio.android.module.settings.ui.AboutActivity;
import com.wellavio.android.module.settings.update.UpdateChecker;
import com.ss.android.common.applog.AppLog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements SettingView {
    private TextView uidText;
    private TextView buildInfoText;
    private LinearLayout localTestSchemaLayout;
    private EditText localTestSchemaInput;
    private TextView localTestSchemaButton;

    private View eventSenderDivider;
    private View eventSenderHolder;
    private EditText eventHostInput;
    private TextView eventHostOk;

    private SettingPresenter presenter;
    private View communityRulesHolder;
    private View clearCacheHolder;
    private TextView cacheCountText;
    private View checkUpdateHolder;
    private View feedbackHolder;
    private View feedbackRedDot;
    private View userAgreementHolder;
    private View aboutUsHolder;
    private View logoutHolder;
    private View logoutDivider;

    private View updateRedDot;
    private TextView updateCountText;
    /**
     * Set while an update check is running, so repeated taps start no second request;
     * onCheckUpdateFinished clears it.
     */
    private boolean checkingUpdate;
    private ProgressDialog progressDialog;
    private Context activityContext;

    private View deviceInfoDivider;
    private View deviceInfoHolder;
    private TextView didText;

    /**
     * State for the title tap counter in onTitleTapped; a lastTapTime of 0 marks that no tap has
     * happened yet.
     */
    private int tapCount = 0;
    private long lastTapTime = 0L;
    private boolean deviceInfoShown = false;

    /**
     * Keys looked up inside the stored rules JSON; getRuleUrl also compares against them to choose
     * a fallback.
     */
    private String communityRulesKey = "COMMUNITY";
    private String privacyRulesKey = "PRIVACY";

    private String communityRulesFallback = "";
    private String privacyRulesFallback = "";

    /**
     * Handles taps on every clickable row, choosing the action by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.back) {
                onBackPressed();
            } else if (id == R.id.community_rules_holder) {
                try {
                    // The stored rule link is URL-decoded as UTF-8 before parsing. A decoding
                    // failure is only logged, so the tap then opens nothing.
                    Uri uri = Uri.parse(URLDecoder.decode(getRuleUrl(communityRulesKey), "UTF-8"));
                    WebService_Proxy.INSTANCE.goWebPage(
                        SettingActivity.this,
                        uri,
                        getResources().getString(R.string.xincao_rule));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            } else if (id == R.id.clear_cache_holder) {
                clearCache();

            } else if (id == R.id.check_update_holder) {
                checkUpdate();

            } else if (id == R.id.user_agreement_holder) {
                try {
                    Uri uri = Uri.parse(URLDecoder.decode(getRuleUrl(privacyRulesKey), "UTF-8"));
                    WebService_Proxy.INSTANCE.goWebPage(
                        SettingActivity.this,
                        uri,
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
            } else if (id == R.id.tv_local_test_schema) {
                handleLocalSchema();
            } else if (id == R.id.title) {
                onTitleTapped();
            } else if (id == R.id.event_host_ok) {
                applyEventHost();
            }
        }
    };

    private ListDialog.ListDialogListener dialogListener = new ListDialog.ListDialogListener() {
        @Override
        public void onItemClick(View view, final int position) {
            final int p = position;
            if (p == 0) {
                presenter.logout();
            }
        }

        @Override
        public void onCancel() {
        }
    };

    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int id = buttonView.getId();

        }
    };

    /**
     * initPresenter must run before the red dots are touched, because it calls initViews, which
     * finds those views. A stored feedback flag turns its dot on here; openFeedback clears both
     * the dot and the flag.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityContext = this;
        initPresenter();

        getApplicationContext().getSharedPreferences("update_info", Context.MODE_PRIVATE);
        if (UpdateChecker.isNewVersionAvailable()) {
            updateRedDot.setVisibility(View.VISIBLE);
        }
        boolean hasFeedbackReply = SettingService.INSTANCE.getValue(SettingKeys.feedbackRedDotKey, false);
        if (hasFeedbackReply) {
            feedbackRedDot.setVisibility(View.VISIBLE);
        }
        // Registration comes after the views are found, so badge events never reach unset views.
        EventBus.getDefault().register(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The presenter must exist before initViews runs, because initViews ends with
     * updateLogoutLayout, which asks the presenter whether a user is logged in.
     */
    private void initPresenter() {
        presenter = new SettingPresenter(this);
        presenter.attachView(this);
        initViews();
    }

    /**
     * Returns the matching fallback field when no rules config is stored. A missing nested object or key throws inside
     * the try and yields the matching fallback field instead.
     */
    private String getRuleUrl(String rulesName) {
        String rulesUrl = null;
        try {
            // The stored config holds a nested object under rulesKey, whose entries map a rules
            // key to a URL string. A rules name matching neither key leaves the catch without a
            // fallback and returns null.
            JSONObject jsonObject = SettingService.INSTANCE.getValue(SettingKeys.rulesConfigKey, null);
            if (jsonObject != null) {
                jsonObject = jsonObject.optJSONObject(SettingKeys.rulesKey);
                rulesUrl = jsonObject.get(rulesName).toString();
            } else {
                rulesUrl = rulesName.equals(communityRulesKey) ? communityRulesFallback : privacyRulesFallback;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (rulesName.equals(communityRulesKey)) {
                rulesUrl = communityRulesFallback;
            } else if (rulesName.equals(privacyRulesKey)) {
                rulesUrl = privacyRulesFallback;
            }
        }
        return rulesUrl;
    }

    private void initViews() {

        communityRulesHolder = findViewById(R.id.community_rules_holder);
        clearCacheHolder = findViewById(R.id.clear_cache_holder);
        cacheCountText = (TextView) findViewById(R.id.cache_count);
        checkUpdateHolder = findViewById(R.id.check_update_holder);
        feedbackHolder = findViewById(R.id.feedback_holder);
        feedbackRedDot = findViewById(R.id.feedback_red_dot);
        userAgreementHolder = findViewById(R.id.user_agreement_holder);
        aboutUsHolder = findViewById(R.id.about_us_holder);
        logoutHolder = findViewById(R.id.logout_holder);
        updateRedDot = findViewById(R.id.update_red_dot);
        logoutDivider = findViewById(R.id.logout_divider);

        updateCountText = (TextView) findViewById(R.id.update_count);
        // The badge count text is set only once here; later badge events only toggle the red dots.
        updateCountText.setText(AppBadges.Manager.getUpdateCountText());

        eventSenderDivider = findViewById(R.id.event_sender_divider);
        eventSenderHolder = findViewById(R.id.event_sender_holder);
        eventHostInput = (EditText) findViewById(R.id.event_host);
        eventHostOk = (TextView) findViewById(R.id.event_host_ok);

        // On the local test channel the event host row is shown and prefilled with the saved host
        // when that host is not empty.
        if (AppUtils.isLocalTestChannel(this)) {
            eventSenderDivider.setVisibility(View.VISIBLE);
            eventSenderHolder.setVisibility(View.VISIBLE);

            eventHostOk.setOnClickListener(clickListener);

            String eventHost = SettingService.INSTANCE.getValue(SettingKeys.eventHostKey, SettingKeys.eventHostDefault);
            if (!TextUtils.isEmpty(eventHost)) {
                eventHostInput.setText(eventHost);
            }
            String eventSender = SettingService.INSTANCE.getValue(SettingKeys.eventSenderKey, SettingKeys.eventSenderDefault);
        } else {
            eventSenderDivider.setVisibility(View.GONE);
            eventSenderHolder.setVisibility(View.GONE);
        }
        localTestSchemaLayout = (LinearLayout) findViewById(R.id.ll_local_test_schema);
        localTestSchemaInput = (EditText) findViewById(R.id.et_local_test_schema);
        localTestSchemaButton = (TextView) findViewById(R.id.tv_local_test_schema);
        localTestSchemaButton.setOnClickListener(clickListener);
        // The schema button keeps its listener on every channel; only the row's visibility depends
        // on the test channel.
        if (!AppUtils.isLocalTestChannel(this)) {
            localTestSchemaLayout.setVisibility(View.GONE);
        }

        findViewById(R.id.back).setOnClickListener(clickListener);
        findViewById(R.id.title).setOnClickListener(clickListener);

        communityRulesHolder.setOnClickListener(clickListener);
        clearCacheHolder.setOnClickListener(clickListener);
        // The cache size shown is measured once, when the screen opens.
        cacheCountText.setText(CacheManager.getInstance(getApplicationContext()).getCacheSizeText());

        checkUpdateHolder.setOnClickListener(clickListener);
        feedbackHolder.setOnClickListener(clickListener);
        userAgreementHolder.setOnClickListener(clickListener);
        aboutUsHolder.setOnClickListener(clickListener);
        logoutHolder.setOnClickListener(clickListener);

        deviceInfoDivider = findViewById(R.id.device_info_divider);
        deviceInfoHolder = findViewById(R.id.device_info_holder);

        didText = (TextView) findViewById(R.id.did);
        uidText = (TextView) findViewById(R.id.uid);
        buildInfoText = (TextView) findViewById(R.id.build_info);
        updateLogoutLayout();
    }

    private void showLogoutDialog() {
        ListDialog dialog = new ListDialog(this);
        // Shows a single logout item with a tip text; dialogListener receives the tap.
        dialog.show(new int[] {R.string.setting_logout}, null, dialogListener, true, R.string.setting_logout_tip);
    }

    private void applyEventHost() {
        if (eventHostInput != null) {
            String host = eventHostInput.getEditableText().toString().trim();
            // The trimmed text must end in a colon followed by digits, so devbox:8080 matches
            // while devbox or devbox:port do not. The whole string, not the separate groups, is
            // then applied and saved under eventHostKey.
            Matcher m = Pattern.compile("^\\s*(.*?):(\\d+)\\s*$").matcher(host);
            if (m.matches()) {
                com.ss.android.common.util.a.a().a(host);
                com.ss.android.common.util.a.a().a(true);
                SettingService.INSTANCE.setLocalSettingValue(this, SettingKeys.eventHostKey, host);
                ToastManager.showResId(this, R.string.event_host_tip_ok);
            } else {
                // An empty field switches the custom host off: the empty string is saved, false is
                // passed where a match passes true, and a cancel toast is shown. Any other
                // non-matching text is rejected without saving.
                if (TextUtils.isEmpty(host)) {
                    com.ss.android.common.util.a.a().a(host);
                    com.ss.android.common.util.a.a().a(false);
                    SettingService.INSTANCE.setLocalSettingValue(this, SettingKeys.eventHostKey, host);
                    ToastManager.showResId(this, R.string.event_host_tip_cancel);
                } else {
                    ToastManager.showResId(this, R.string.event_host_tip_error);
                }
            }
        }
    }

    private void handleLocalSchema() {
        // Any exception thrown while handling the typed schema is caught and logged, so bad input
        // leaves the screen running.
        try {
            String schema = localTestSchemaInput.getText().toString();
            SchemaService_Proxy.INSTANCE.handleSchema(this, schema);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openFeedback() {
        // The dot and its stored flag are cleared together, so the dot stays hidden when onCreate
        // reads the flag next time. Nothing is written when the dot is already hidden.
        if (feedbackRedDot.getVisibility() == View.VISIBLE) {
            feedbackRedDot.setVisibility(View.GONE);
            SettingService.INSTANCE.setLocalSettingValue(this, SettingKeys.feedbackRedDotKey, false);
        }
        FeedbackService_Proxy.INSTANCE.openFeedBackList(this, 1);
    }

    private void clearCache() {
        new AlertDialog.Builder(this, R.style.CustomAlertDialog)
            .setMessage(R.string.clear_cache_title)
            .setCancelable(false)
            .setNegativeButton(R.string.btn_cancel_update, null)
            .setPositiveButton(R.string.clear_cache, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // After clearing, the size label is built from a size of 0 instead of
                    // measuring the cache again.
                    CacheManager.getInstance(getApplicationContext()).clear();
                    cacheCountText.setText(CacheManager.getInstance(getApplicationContext()).getCacheSizeText(0L));
                    ToastManager.showResId(activityContext, R.string.clear_cache_success);
                }
            }).show();
    }

    private DialogInterface.OnClickListener updateDialogListener = new DialogInterface.OnClickListener() {

        // Confirming the update dialog shows a start toast and hands the update over to the
        // presenter.
        @Override
        public void onClick(DialogInterface dialog, int which) {
            ToastManager.showResId(SettingActivity.this, R.string.update_start);
            presenter.startUpdate();
        }
    };

    /**
     * The progress dialog is created once, then reused, and it cannot be cancelled, so it stays up
     * until onCheckUpdateFinished dismisses it.
     */
    private void checkUpdate() {
        Logger.d("checkupdate-test", "activity start check");
        if (checkingUpdate) {
            return;
        }
        checkingUpdate = true;
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(SettingActivity.this);
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
        Logger.d("checkupdate-test", "activity check");
        presenter.checkUpdate();
    }

    /**
     * 限制为在用户登录的条件下显示登出
     */
    public void updateLogoutLayout() {
        int visibility = presenter.isLoggedIn() ? View.VISIBLE : View.GONE;
        logoutDivider.setVisibility(visibility);
        logoutHolder.setVisibility(visibility);
    }

    @Override
    public void onCheckUpdateFinished(boolean hasUpdate, boolean isTimeout) {
        checkingUpdate = false;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (hasUpdate) {
            new AlertDialog.Builder(SettingActivity.this, R.style.CustomAlertDialog)
                .setMessage(R.string.update_available)
                .setCancelable(false)
                .setNegativeButton(R.string.btn_cancel_update, null)
                .setPositiveButton(R.string.btn_start_update, updateDialogListener).show();
        } else {
            if (!isTimeout) {
                ToastManager.showResId(this, R.string.none_update);
            } else {
                ToastManager.showResId(this, R.string.check_update_error);
            }
        }
    }

    @Override
    public void onLogout(boolean isSuccess) {
        // On success the logout row is hidden and the user is sent to the main activity, which
        // also finishes this screen.
        if (isSuccess) {
            ToastManager.showResId(this, R.string.logout_success);
            updateLogoutLayout();

            navigateToMain();

            finish();
        } else {
            ToastManager.showResId(this, R.string.logout_fail);
        }
    }

    private void navigateToMain() {
        Intent intent = new Intent();
        // The target is named by a string, so renaming that class breaks this navigation without
        // any compile error.
        intent.setClassName(this, "com.wellavio.android.life.MainActivity");
        intent.putExtra("fragment", 0);
        startActivity(intent);
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void finish() {
        super.finish();
        presenter.release();
    }

    /**
     * Once the block is revealed, further taps are ignored. A tap counts toward five when it comes
     * within 1000 ms of the previous tap or is the first one; taps at 0, 400, 800, 1200 and 1600
     * ms reach five and reveal the block, while any gap of 1000 ms or more restarts the count at
     * 1.
     */
    private void onTitleTapped() {
        if (deviceInfoShown) {
            return;
        }

        long curTime = System.currentTimeMillis();
        if (curTime - lastTapTime < 1000 || lastTapTime == 0L) {
            tapCount += 1;
        } else {
            // 距上次点击已达 1 秒，重新计数
            tapCount = 1;
        }

        if (tapCount >= 5) {
            deviceInfoDivider.setVisibility(View.VISIBLE);
            deviceInfoHolder.setVisibility(View.VISIBLE);
            didText.setText("did: " + AppLog.l());
            uidText.setText("uid: " + PersonService_Proxy.INSTANCHE.getMyUserId());
            // The build info joins the version and the channel name with an underscore.
            buildInfoText.setText(AppUtils.getVersion(this) + "_" + AppUtils.getUmengChannel(this));
            deviceInfoShown = true;
        }
        // lastTapTime is updated on every tap, so the 1000 ms window is measured from the previous
        // tap, not from the first.
        lastTapTime = curTime;
    }

    /**
     * Runs on the main thread because it touches views. Each flag is a nullable Boolean, checked
     * before unboxing, and events only ever switch dots on; the feedback dot is hidden again only
     * by openFeedback.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBadgeChangeEvent(BadgeChangeEvent event) {
        if (event == null || event.getData() == null)
            return;
        if (event.getData().getFeedback() != null && event.getData().getFeedback()) {
            feedbackRedDot.setVisibility(View.VISIBLE);
        }
        if (event.getData().getVersionUpdate() != null && event.getData().getVersionUpdate()) {
            updateRedDot.setVisibility(View.VISIBLE);
        }
    }
}
