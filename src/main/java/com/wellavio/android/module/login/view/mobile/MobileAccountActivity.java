/*
 * Runs the phone-number flow for login, registration and rebinding a number. MobileInputFragment
 * pages collect the country code and number, and onGoNextClick asks the presenter for an SMS code.
 * InputMobileCaptchaFragment takes that code, and CaptchaDialogFragment appears when a request
 * fails with picture-captcha data. Results arrive through the MobileLoginView callbacks:
 * onTTLoginSuccess stores the user and sign-up flag that onLifeLoginSuccess reads, so they must
 * arrive in that order. The activity ends with RESULT_OK through onNeedJumpToModify,
 * onActivityResult or onChangePhoneSuccess, or with 1 from the back key; finish and onBackPressed
 * also clear the static LoginConstants.userKey.
 */
package com.wellavio.android.module.login.view.mobile;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.bytedance.apm.agent.instrumentation.ActivityInstrumentation;
import com.bytedance.apm.agent.instrumentation.PageInstrumentation;
import com.bytedance.common.utility.Logger;
import com.wellavio.android.auto.SettingService_Proxy;
import com.wellavio.android.common.callback.EventTracker;
import com.wellavio.android.common.settings.SettingsKeys;
import com.wellavio.android.common.ui.BaseActivity;
import com.wellavio.android.common.ui.LoadingDialog;
import com.wellavio.android.common.ui.ToastManager;
import com.wellavio.android.common.utils.ActivityUtils;
import com.wellavio.android.common.utils.ErrorLogger;
import com.wellavio.android.model.ModelResult;
import com.wellavio.android.module.login.R;
import com.wellavio.android.module.login.auth.MobileAccountPresenter;
import com.wellavio.android.module.login.constants.LoginConstants;
import com.wellavio.android.module.login.impl.LoginService;
import com.wellavio.android.module.login.model.CountryPhonePrefix;
import com.wellavio.android.module.login.model.MobileAccountModel;
import com.wellavio.android.module.login.model.UserProfile;
import com.wellavio.android.module.login.modify.ModifyInfoActivity;
import com.ss.android.socialbase.basenetwork.utils.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

import b.a.a_2;

public class MobileAccountActivity extends BaseActivity implements MobileLoginView,
        InputMobileCaptchaFragment.CaptchaCallback,
        MobileInputFragment.OnGoNextClickListener,
        CaptchaDialogFragment.CaptchaListener {
    /**
     * Account type used both to count existing system accounts in onCreate and for the account
     * added after a successful login.
     */
    public static final String ACCOUNT_TYPE = "com.mitanex.android";
    public com.bytedance.sdk.account.a.e accountAPI;
    private MobileAccountPresenter loginPresenter;
    /**
     * Defaults to 24 from the intent, the only value for which onFinishInputCaptcha logs in.
     * onGoNextClick forces 20 when mIsUnbind is set, and every captcha request sends the current
     * value.
     */
    private int mobileType;
    public boolean mIsThirdLogin;
    public boolean mIsUnbind;
    private String actionSource;
    private String fromPage;
    private String fromPageType;
    private String profileKey;
    public String mOldPhoneNumber = "";
    private CaptchaDialogFragment picCaptchaFragment;
    /**
     * Picture-captcha text typed by the user. It is cleared before each fresh SMS request and
     * passed to bindMobile, and whether it is empty decides if error 1102 is shown.
     */
    private String picCaptchaText = "";
    private InputMobileCaptchaFragment captchaFragment;
    /**
     * onActivityResult treats only this request code as a country pick. Any other code finishes
     * the activity.
     */
    public int COUNTRY_SELECT_REQUEST_CODE = 10;
    /**
     * Full number with the country code in front, so "+852" and "12345678" give "+85212345678".
     * Resend and picture-captcha confirm reuse it.
     */
    private String mobileNumber;
    private String countryCode;
    private LoadingDialog loadingDialog;
    private FragmentManager fragmentManager;
    private MobileInputFragment loginFragment;
    private MobileInputFragment registerFragment;
    private UserProfile userInfo;
    private AccountManager accountManager;
    private String logTag = "MobileAccountActivity";
    /**
     * Set from setUserInfo's result in onTTLoginSuccess and read in onLifeLoginSuccess.
     */
    private boolean isSignUp;
    /**
     * Flag from the last resend click, reused by picture-captcha confirm and by the resend
     * countdown. clearSign resets it.
     */
    private boolean withPicCaptcha;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mobile_login;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PageInstrumentation.onAction("com.wellavio.android.module.login.view.mobile.MobileAccountActivity", "onCreate");
        ActivityInstrumentation.onTrace("com.wellavio.android.module.login.view.mobile.MobileAccountActivity", "onCreate",
                true);
        super.onCreate(savedInstanceState);
        accountAPI = com.bytedance.sdk.account.c.c.a(this);
        loginPresenter = new MobileAccountPresenter(this);
        loginPresenter.setListener(this);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);
        Intent intent = getIntent();
        mobileType = intent.getIntExtra("mobile_type", 24);
        mIsThirdLogin = intent.getBooleanExtra("intent_is_third_login", false);
        actionSource = intent.getStringExtra("action_source");
        // Static copy of the source. finish and back do not clear it, unlike actionSource, and
        // reportInformationConfirm reads this copy.
        LoginConstants.mobileKey = actionSource;
        fromPage = intent.getStringExtra("from_page");
        fromPageType = intent.getStringExtra("from_page_type");
        profileKey = intent.getStringExtra("profileKey");
        mIsUnbind = intent.getBooleanExtra("is_unbind",false);
        mOldPhoneNumber = intent.getStringExtra("phone_number");
        initFragments();
        accountManager = (AccountManager)this.getSystemService(ACCOUNT_SERVICE);
        // The lookup only logs how many accounts exist and does not change the flow.
        Account[] accounts = accountManager.getAccountsByType(ACCOUNT_TYPE);
        int length = accounts.length;
        if(length > 0) {
            Logger.e("account-get",length + " accounts.length");
        }
        // The entry event is sent only for a direct phone login, not when the screen is opened
        // from a third-party login.
        if (!mIsThirdLogin) {
            reportLoginNotify();
        }
        ActivityInstrumentation.onTrace("com.wellavio.android.module.login.view.mobile.MobileAccountActivity", "onCreate",
                false);
    }

    private void initFragments() {
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        loginFragment = MobileInputFragment.newInstance(false, true);
        Bundle bundle = new Bundle();
        // The first page's mode comes from a stored setting that defaults to true until
        // onLifeLoginSuccess writes false.
        bundle.putBoolean("fragment_mode", SettingService_Proxy.INSTANCE.getValue(
                SettingsKeys.firstOpenAppShowRegister,true));
        loginFragment.setArguments(bundle);
        transaction.add(R.id.container,loginFragment);
        transaction.commit();
    }

    public void jumpRegisterPage(boolean fromLogin){
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Fragments are stacked on top of each other, not replaced. Only a switch from login goes
        // on the back stack, so back returns to the login page.
        registerFragment = MobileInputFragment.newInstance(true,!fromLogin);
        transaction.add(R.id.container,registerFragment);
        if(fromLogin){
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    public void jumpLoginPage(boolean fromRegister) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Overwrites loginFragment so that onActivityResult delivers a picked country to the
        // newest login page.
        loginFragment = MobileInputFragment.newInstance(false,false);
        transaction.add(R.id.container,loginFragment);
        if(fromRegister){
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    @Override
    public void onGoNextClick(String countryCode, String mobileNumber) {
        // In unbind mode the request always goes out as type 20, which also stops
        // onFinishInputCaptcha from logging in.
        if (mIsUnbind) {
            mobileType = 20;
        }
        // A request is skipped only while the loading dialog is up and the incoming number is
        // empty or equal to the stored one. This prevents repeated taps from sending duplicate
        // requests.
        if (!loadingDialog.isShowing() || (!TextUtils.isEmpty(mobileNumber) && !TextUtils.equals(this.mobileNumber,mobileNumber))) {
            this.mobileNumber = countryCode + mobileNumber;
            this.countryCode = countryCode;
            picCaptchaText = null;
            // A false return from requestCaptcha shows the no-network toast, and no loading dialog
            // is shown.
            if (loginPresenter.requestCaptcha(this, this.mobileNumber, null, mobileType, false)) {
                showLoading(getString(R.string.sending_captcha));
            } else {
                ToastManager.showResId(this, R.string.login_network_unavailable);
            }
        }
        // Reported on every click, including clicks that send no request.
        reportBindingPhone();
    }

    @Override
    public void onFinishInputCaptcha(String captcha) {
        if (mIsUnbind) {
            // Binding also passes any picture-captcha answer. Login ignores it, and any type other
            // than 24 does nothing here unless in unbind mode.
            loginPresenter.bindMobile(captcha, picCaptchaText);
        } else if (mobileType == 24) {
            loginPresenter.loginWithCaptcha(captcha);
        }
    }

    @Override
    public void onResendCaptchaClick(boolean withPicCaptcha) {
        picCaptchaText = null;
        if (!NetworkUtils.b(this)) {
            ToastManager.showResId(this, R.string.login_network_unavailable);
            return;
        }
        this.withPicCaptcha = withPicCaptcha;
        showLoading(getString(R.string.sending_captcha));
        // Unlike onGoNextClick, this shows the dialog before the call and ignores the return
        // value.
        loginPresenter.requestCaptcha(this, mobileNumber, null, mobileType, withPicCaptcha);
    }

    @Override
    public void onPicCaptchaConfirmClick(String text) {
        this.picCaptchaText = text;
        // Repeats the SMS request for the same number with the typed picture text attached.
        if (loginPresenter.requestCaptcha(this, mobileNumber, text, mobileType, withPicCaptcha)) {
            showLoading(getString(R.string.sending_captcha));
        } else {
            ToastManager.showResId(this, R.string.login_network_unavailable);
        }
    }

    @Override
    public void onRefreshPicCaptchaClick() {
            loginPresenter.refreshPicCaptcha();
            // Both refresh callbacks dismiss this dialog.
            showLoading(getString(R.string.refreshing_pic_captcha));
    }

    @Override
    public void onRequestCaptchaSuccess(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        // Countdown in seconds, 60 when the bundle has no expire_time.
        int expireTime = bundle.getInt("expire_time", 60);
        boolean withPicCaptcha = bundle.getBoolean("with_pic_captcha", false);
        dismissLoading();
        if (picCaptchaFragment != null) {
            picCaptchaFragment.dismiss();
        }
        // If the code page is already visible, only its resend countdown restarts. Otherwise a new
        // code page is built with the code, number and expiry.
        if (captchaFragment != null && captchaFragment.isVisible()) {
            captchaFragment.updateResendState(expireTime,this.withPicCaptcha);
        } else {
            captchaFragment = new InputMobileCaptchaFragment();
            Bundle args = new Bundle();
            args.putString("country_code", countryCode);
            args.putString("mobile_number", mobileNumber);
            args.putInt("mobile_captcha_expire", expireTime);
            captchaFragment.setArguments(args);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // The input pages are hidden, not removed, and the code page goes on the back stack,
            // so back pops it and shows them again.
            if(registerFragment!= null) {
                transaction.hide(registerFragment);
            }
            if(loginFragment != null) {
                transaction.hide(loginFragment);
            }
            transaction.add(R.id.container,captchaFragment);
            transaction.addToBackStack("back_stack");
            // Allows the commit after state is saved, so a result that arrives after
            // onSaveInstanceState does not throw.
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onRequestCaptchaFail(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        String captchaText = bundle.getString("captcha_data");
        String error = bundle.getString("error_description");
        boolean withPicCaptcha = bundle.getBoolean("with_pic_captcha", false);
        int errorCode = bundle.getInt("error_code");
        // A non-empty captcha_data opens the picture captcha with the error text.
        if (!TextUtils.isEmpty(captchaText)) {
            showPicCaptcha(captchaText, error);
        }
        // Error 1101 never shows a toast. 1102 shows one only after a picture answer has been
        // sent, and every other code shows the error.
        if (errorCode != 1101 &&
                (errorCode != 1102 || !TextUtils.isEmpty(picCaptchaText))) {
            ToastManager.showCentered(this, error);
        }
        dismissLoading();
    }

    @Override
    public void onRefreshPicCaptchaSuccess(String captchaText) {
        dismissLoading();
        showPicCaptcha(captchaText, null);
    }

    @Override
    public void onRefreshPicCaptchaFail(ModelResult response) {
        dismissLoading();
        ErrorLogger.INSTANCE.showResultMessage(response);
    }
    @Override
    public void onTTLoginSuccess(UserProfile user, ModelResult response) {
        a_2.a(logTag).b("ttLoginSuccess");
        this.userInfo = user;
        SettingService_Proxy.INSTANCE.getABTestSetting();
        if (user != null) {
            if (!mIsThirdLogin) {
                a_2.a(logTag).b("check-in");
                // On failure the session is logged out, the saved user is cleared, the error is
                // shown and the code inputs are reset for a retry.
                ModelResult result = LoginService.INSTANCE.setUserInfo(user);
                a_2.a(logTag).b("setUserInfo result " + result.isSuccess());
                if(result.isSuccess() && result.getData() != null)
                {
                    loginPresenter.fetchChannelsAndNotify();
                    // The cast requires the result data to be a Boolean.
                    isSignUp = (Boolean) result.getData();
                }else if(!result.isSuccess()) {
                    MobileAccountModel.logout(this.getApplicationContext());
                    LoginService.INSTANCE.saveUserInfo(null);
                    dismissLoading();
                    ErrorLogger.INSTANCE.showResultMessage(result);
                    if(null != captchaFragment) {
                        captchaFragment.resetCaptchaInputs();
                    }
                }
            }
            else {
                // The third-party flow finishes with RESULT_OK straight away.
                onNeedJumpToModify(false);
            }
            // Runs for any non-null user and adds a system account named after the app label under
            // ACCOUNT_TYPE, with no password or extras.
            Context context = this.getApplicationContext();
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            int stringId = applicationInfo.labelRes;
            String appName = this.getApplicationContext().getString(stringId);
            Account account = new Account(appName, ACCOUNT_TYPE);
            accountManager.addAccountExplicitly(account,null,null);
        } else {
            onNeedJumpToModify(false);
        }
    }

    @Override
    public void onLifeLoginSuccess() {
        a_2.a(logTag).b("onLifeLoginSuccess");
        LoginService.INSTANCE.saveUserInfo(userInfo);
        // New sign-ups from a direct login go to ModifyInfoActivity. Otherwise
        // onNeedJumpToModify(false) calls finish, which clears userKey, and the next line then
        // sets it again, so reportLoginSuccess still sees "phone_number".
        onNeedJumpToModify(isSignUp && !mIsThirdLogin);
        LoginConstants.userKey = "phone_number";
        SettingService_Proxy.INSTANCE.setLocalSettingValue(this,SettingsKeys.firstOpenAppShowRegister,false);
        reportLoginSuccess(isSignUp);
        ToastManager.showCentered(this, "登录成功");
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        a_2.a(logTag).b("onActivityResult requestCode is " + requestCode + " resultCode is " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Only a country pick while the login page is visible is handled here. Any other result,
        // including request 1 from ModifyInfoActivity, finishes with RESULT_OK whatever its
        // resultCode.
        if (requestCode == COUNTRY_SELECT_REQUEST_CODE && loginFragment!= null && loginFragment.isVisible()) {
            if(resultCode == RESULT_OK) {
                CountryPhonePrefix prefix = new CountryPhonePrefix(data.getStringExtra("CountryName")
                        , data.getStringExtra("CountryThumName")
                        , data.getStringExtra("CountryPhonePrefix"));
                loginFragment.onCountrySelected(prefix);
            }
        }else {
            setResult(RESULT_OK,getIntent());
            finish();
        }
    }

    public void onChangePhoneSuccess(){
        a_2.a(logTag).b("onChangePhoneSuccess");
        setResult(RESULT_OK,getIntent());
        finish();
    }

    @Override
    public void onTTLoginFail(ModelResult response) {
        a_2.a(logTag).b("onTTLoginFail");
        dismissLoading();
        ErrorLogger.INSTANCE.showResultMessage(response);
        if(null != captchaFragment) {
            captchaFragment.resetCaptchaInputs();
        }
    }

    public void onLifeLoginFail(String errorMsg) {
        a_2.a(logTag).b("onLifeLoginFail");
        ToastManager.showCentered(this, "登录失败");
    }

    public void onNeedJumpToModify(boolean jump) {
        a_2.a(logTag).b("onNeedJumpToModify needJump is " + jump);
        dismissLoading();
        if (jump) {
            Intent modifyInfoIntent = new Intent(this, ModifyInfoActivity.class);
            // Request code 1 is not COUNTRY_SELECT_REQUEST_CODE, so when ModifyInfoActivity
            // returns, onActivityResult finishes this activity.
            startActivityForResult(modifyInfoIntent, 1);
            reportInformationConfirm();
        }else {
            setResult(RESULT_OK,getIntent());
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // 1 equals RESULT_FIRST_USER. The fields below are cleared on every back press, even one
        // that only pops a fragment off the back stack.
        setResult(1);
        super.onBackPressed();
        mobileNumber = null;
        actionSource = "";
        LoginConstants.userKey = "";
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish on every path that ends the activity: it releases the presenter
        // and resets the session fields.
        loginPresenter.release();
        ActivityUtils.onActivityFinish(this);
        actionSource = "";
        LoginConstants.userKey = "";
    }

    private void showLoading(String msg) {
        loadingDialog.setMessage(msg);
        loadingDialog.show();
    }

    private void dismissLoading() {
        // The guard makes this a no-op when no dialog is showing.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void showPicCaptcha(String captcha, String error) {
        // The first call adds the dialog by tag. Later calls show it again only when no fragment
        // with that tag is attached, so it is never added twice, and every call sets the image and
        // error.
        if (picCaptchaFragment == null) {
            picCaptchaFragment = new CaptchaDialogFragment();
            picCaptchaFragment.setListener(this);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(picCaptchaFragment, "pic_captcha");
            transaction.commit();
        } else {
            if(fragmentManager.findFragmentByTag("pic_captcha") == null) {
                picCaptchaFragment.show(fragmentManager, "pic_captcha");
            }
        }
        picCaptchaFragment.showCaptcha(captcha, error);
    }

    public void clearSign(){
        // Later resends and picture confirms then go out without the picture-captcha flag.
        withPicCaptcha = false;
    }

    private void reportBindingPhone() {
        try {
            JSONObject eventJson = new JSONObject();
            eventJson.put("action_source", actionSource);
            // login_platform falls back to "phone_number" when userKey is empty, and the other
            // report methods use the same rule.
            if (!TextUtils.isEmpty(LoginConstants.userKey)) {
                eventJson.put("login_platform", LoginConstants.userKey);
            } else {
                eventJson.put("login_platform", "phone_number");
            }
            EventTracker.getInstance().onEvent("binding_phone_number", eventJson);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    private void reportInformationConfirm() {
        try {
            JSONObject eventJson = new JSONObject();
            // Reads the static copy set in onCreate rather than actionSource.
            eventJson.put("action_source", LoginConstants.mobileKey);
            if (TextUtils.isEmpty(LoginConstants.userKey)) {
                eventJson.put("login_platform", "phone_number");
            } else {
                eventJson.put("login_platform", LoginConstants.userKey);
            }
            EventTracker.getInstance().onEvent("enter_information_confirm", eventJson);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    private void reportLoginNotify() {
        try {
            JSONObject eventJson = new JSONObject();
            eventJson.put("action_source", actionSource);
            eventJson.put("from_page", fromPage);
            eventJson.put("from_page_type", fromPageType);
            EventTracker.getInstance().onEvent("login_notify", eventJson);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    private void reportLoginSuccess(boolean isSignUp) {
        try {
            JSONObject eventJson = new JSONObject();
            eventJson.put("action_source", actionSource);
            if (TextUtils.isEmpty(LoginConstants.userKey)) {
                eventJson.put("login_platform", "phone_number");
            } else {
                eventJson.put("login_platform", LoginConstants.userKey);
            }
            EventTracker.getInstance().onEvent("binding_success", eventJson);
            // Added after binding_success is sent, so only login_success carries is_sign_up, as 1
            // or 0.
            eventJson.put("is_sign_up",isSignUp? 1 : 0);
            EventTracker.getInstance().onEvent("login_success", eventJson);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        PageInstrumentation.onAction("com.wellavio.android.module.login.view.mobile.MobileAccountActivity", "onResume");
        ActivityInstrumentation.onTrace("com.wellavio.android.module.login.view.mobile.MobileAccountActivity", "onResume",
                true);
        super.onResume();
        ActivityInstrumentation.onTrace("com.wellavio.android.module.login.view.mobile.MobileAccountActivity", "onResume",
                false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityInstrumentation.onTrace("com.wellavio.android.module.login.view.mobile.MobileAccountActivity",
                "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }
}
