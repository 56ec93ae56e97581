/*
 * Keeps the signed-in phone account for the whole process as a single enum instance. init restores
 * a saved user id and session key from shared preferences into memory and into AppLog, then
 * registers on EventBus. saveUserInfo, a forced-logout event and a failed session check each
 * replace the in-memory profile, update AppLog, persist the pair, and queue a message on mHandler,
 * which posts an AccountChangeEvent through BusProvider. init must run first, because every
 * preference read or write uses the context it stores. The remaining methods open the login,
 * profile-edit, account and web screens.
 */
package com.wellavio.android.module.login.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.wellavio.android.auto.WebService_Proxy;
import com.wellavio.android.common.AppContext;
import com.wellavio.android.common.utils.task.TaskManager;
import com.wellavio.android.moblog.LogDataWrapper;
import com.wellavio.android.model.ModelResult;
import com.wellavio.android.model.event.AccountChangeEvent;
import com.wellavio.android.model.event.ForceLogoutEvent;
import com.wellavio.android.module.login.AccountActivity;
import com.wellavio.android.module.login.AuthAccountManager;
import com.wellavio.android.module.login.constants.LoginConstants;
import com.wellavio.android.module.login.model.LoginUser;
import com.wellavio.android.module.login.model.MobileAccountModel;
import com.wellavio.android.module.login.model.UserProfile;
import com.wellavio.android.module.login.modify.ModifyMySelfActivity;
import com.wellavio.android.module.login.view.mobile.MobileAccountActivity;
import com.ss.android.common.applog.AppLog;
import com.ss.android.sdk.eventbus.BusProvider;

import java.net.URLDecoder;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import logging.core.Logger2;

/**
 * TT账号登录相关管理
 */
public enum LoginService {
    /**
     * The only constant; all login state lives on this one shared instance.
     */
    INSTANCE;

    private static final String TAG = "LoginService";
    private static final boolean not_login = true;

    /**
     * Preference file and keys holding the persisted user id and session key; an id of 0 means no
     * saved account.
     */
    private static final String SP_USER_INFO = "user_info";
    private static final String KEY_USER_ID = "id";
    private static final String KEY_SESSION_KEY = "session_key";

    /**
     * Handler message codes: 0 posts an account change event, 1 carries the result of a session
     * check.
     */
    private static final int MSG_NOTIFY_ACCOUNT_CHANGE = 0;
    private static final int MSG_CHECK_SESSION_EXPIRE = 1;

    private Context mContext;
    /**
     * The no-argument Handler binds to the Looper of the thread that first initializes the enum,
     * and messages are handled there.
     */
    private Handler mHandler = new MessageHandler();

    private UserProfile mUserInfo;
    /**
     * Set by the first checkSessionExpire call, so the server check runs at most once per process.
     */
    private boolean mSessionExpireChecked = false;

    public void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    public UserProfile getUserInfo() {
        return mUserInfo;
    }

    /**
     * Stores nothing: it returns a failed result with code -4 for a null profile or an id of zero
     * or less, and otherwise asks MobileAccountModel to check in that user id.
     */
    public ModelResult<Boolean> setUserInfo(UserProfile userInfo) {
        Logger2.tag(TAG).d("set userinfo,userinfo is null " + (userInfo == null));
        if (userInfo == null || userInfo.getUserId() <= 0) {
            return new ModelResult<>(false, -4, "", null, null, null, null, null);
        }
        return MobileAccountModel.checkInForUser(userInfo.getUserId());
    }

    /**
     * Passing null signs the account out: AppLog gets user id 0 and an empty session key, and the
     * stored pair is cleared.
     */
    public void saveUserInfo(UserProfile userInfo) {
        Logger2.tag(LoginService.class.getSimpleName())
            .d("clear cookies login service save " + (userInfo == null));
        mUserInfo = userInfo;
        // The device id is read before AppLog is updated; on a sign-out while that id is "0", the
        // change event is flagged as an expiry.
        String oldDid = AppLog.getDid();
        AppLog.setUserId(mUserInfo != null ? mUserInfo.getUserId() : 0);
        AppLog.setSessionKey(mUserInfo != null ? mUserInfo.getSessionKey() : "");

        // The change event is posted later, when mHandler handles this message, not inside this
        // call.
        Message msg = mHandler.obtainMessage(MSG_NOTIFY_ACCOUNT_CHANGE);
        if (mUserInfo == null
            && ("0".equals(oldDid))) {
            msg.obj = true;
        }
        mHandler.sendMessage(msg);
        saveToLocal();
    }

    public void init(Context context) {
        mContext = context;
        // The third-party account store loads first: it writes its own ids to AppLog, and the
        // phone account read next overrides them when one is saved.
        AuthAccountManager.INSTANCE.init(context);
        // Needs mContext set above; a saved account is restored only when its stored id is
        // non-zero.
        readLocalInfo();
        // Guarded because EventBus throws when the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            registerEventBus();
        }
    }

    /**
     * Two server steps in order: the account logout is tried only after the life checkout
     * succeeds, and local state is cleared only when both succeed. Returns the first failing
     * result, or the logout result.
     */
    public ModelResult logout(){
        ModelResult checkOut = MobileAccountModel.checkOutLife(mContext);
        if (checkOut.isSuccess()){
            Logger2.tag(TAG).d("life checkout is success");
            ModelResult result = MobileAccountModel.logout(mContext);
            if (result.isSuccess()){
                Logger2.tag(TAG).d("tt logout is success");
                AuthAccountManager.INSTANCE.saveUserInfo((LoginUser) null);
                saveUserInfo(null);
                LoginConstants.userKey = null;
            }
            return result;
        }
        return checkOut;
    }

    public void goToLoginActivity(Activity activity, String actionSource, String fromPage,
        String fromPageType, int requestCode) {
        if (activity != null) {
            Intent intent = new Intent(activity, MobileAccountActivity.class);
            intent.putExtra("action_source", actionSource);
            intent.putExtra("from_page", fromPage);
            intent.putExtra("from_page_type", fromPageType);
            activity.startActivityForResult(intent, requestCode);
        }
    }


    /**
     * Uses request code 1.
     */
    public void goToLoginActivity(Activity activity, String actionSource, String fromPage,
                                  String fromPageType) {
        goToLoginActivity(activity, actionSource, fromPage, fromPageType, 1);
    }

    /**
     * Delegates to checkSessionExpire, which ignores every call after the first.
     */
    public void onApplogConfigUpdate() {
        INSTANCE.checkSessionExpire();
    }


    @SuppressLint("ApplySharedPref")
    private void saveToLocal() {
        // commit() writes synchronously, so the pair is on disk before the cookie store is flushed
        // below.
        SharedPreferences sp = mContext.getSharedPreferences(SP_USER_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if (mUserInfo != null) {
            editor.putLong(KEY_USER_ID, mUserInfo.getUserId());
            editor.putString(KEY_SESSION_KEY, mUserInfo.getSessionKey());
            Logger2.tag(TAG).d("save user info to local, session key saved");
        } else {
            // Sign-out writes id 0 and an empty key instead of removing the keys; readLocalInfo
            // treats id 0 as no account.
            editor.putLong(KEY_USER_ID, 0);
            editor.putString(KEY_SESSION_KEY, "");
            Logger2.tag(TAG).d("save user info to local,userinfo is null");
        }
        editor.commit();
        // Persists the WebView cookie store; failures from the flush are caught here.
        try {
            android.webkit.CookieManager.getInstance().flush();
        } catch (Exception e) {

        } catch (Throwable t) {
            Logger2.tag(TAG).e(t);
        }
    }

    private void readLocalInfo() {
        SharedPreferences sp = mContext.getSharedPreferences(SP_USER_INFO, Context.MODE_PRIVATE);
        long id = sp.getLong(KEY_USER_ID, 0);
        if (id != 0) {
            // Only the id and session key are set on the restored profile, and AppLog receives the
            // same pair.
            mUserInfo = new UserProfile();
            mUserInfo.setUserId(id);
            mUserInfo.setSessionKey(sp.getString(KEY_SESSION_KEY, ""));
            Logger2.tag(TAG)
                .d("read user info from local, session key loaded");
            AppLog.setUserId(id);
            AppLog.setSessionKey(mUserInfo.getSessionKey());
        }
    }

    /**
     * 监听账号过期的消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSessionExpire(final ForceLogoutEvent event) {
        Logger2.tag(TAG).d("jdoe handleSessionExpire ");
        // Clears the session the same way saveUserInfo(null) does, except that the change event is
        // always flagged as an expiry.
        mUserInfo = null;
        AppLog.setUserId(0);
        AppLog.setSessionKey("");
        Message msg = mHandler.obtainMessage(MSG_NOTIFY_ACCOUNT_CHANGE);
        msg.obj = true;
        mHandler.sendMessage(msg);
        saveToLocal();

        // When the event asks for a re-login, the phone login screen opens after 1000 ms from the
        // application context, which needs FLAG_ACTIVITY_NEW_TASK because it is not an activity.
        if (event.getThenLogin()) {
            TaskManager.getInstance().executeDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger2.tag(TAG).d("jdoe go MobileAccountActivity and login");
                    final Intent intent = new Intent(AppContext.getContext(), MobileAccountActivity.class);
                    intent.putExtra("action_source", "cookies_expire");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AppContext.getContext().startActivity(intent);
                }
            }, 1000);
        }
    }

    /**
     * 检查账号有效性逻辑
     */
    public void checkSessionExpire() {
        // One-shot guard: the flag is set before the task is submitted, so a failed or slow check
        // is not repeated.
        if (mSessionExpireChecked) {
            return;
        }
        mSessionExpireChecked = true;
        Logger2.tag(TAG).d("checkSessionExpire ");
        // The callable's ModelResult comes back on mHandler as a MSG_CHECK_SESSION_EXPIRE message,
        // which handleCheckSession processes.
        TaskManager.getInstance().submitTracked(null, mHandler, new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                return MobileAccountModel.checkSessionExpire(mContext);
            }
        }, MSG_CHECK_SESSION_EXPIRE);
    }

    private void handleCheckSession(Message msg) {
        // An unsuccessful check signs the user out through saveUserInfo(null), which clears
        // storage and posts an account change event.
        ModelResult result = (ModelResult) msg.obj;
        Logger2.tag(TAG).d("user session expire " + result.isSuccess());
        if (!result.isSuccess()) {
            setUserInfo(null);
            saveUserInfo(null);
        }
    }

    @SuppressLint("HandlerLeak")
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_NOTIFY_ACCOUNT_CHANGE: {
                    boolean isExpire = false;
                    // Only a Boolean true marks an expiry; a missing or non-Boolean value counts
                    // as not expired.
                    if (msg.obj != null && msg.obj instanceof Boolean) {
                        isExpire = (boolean) msg.obj;
                    }
                    Logger2.tag(TAG)
                        .d("send account change event,isExpire is " + isExpire + " userinfo is null " + (mUserInfo == null));
                    // The profile is read when the message is handled, not when it was sent, so
                    // two quick changes both report the latest account.
                    if (mUserInfo != null) {
                        BusProvider.INSTANCE.post(
                            new AccountChangeEvent(mUserInfo.getUserId(), mUserInfo.getMobile(),
                                isExpire));
                    } else {
                        // Signed out: the event carries user id 0 and no mobile number.
                        BusProvider.INSTANCE.post(new AccountChangeEvent(0, null, isExpire));
                    }
                    break;
                }
                case MSG_CHECK_SESSION_EXPIRE: {
                    handleCheckSession(msg);
                    break;
                }
                default:
                    break;
            }
        }
    }

    public void startBrowser(Activity aty, String url, String title) {
        try {
        // The url arrives URL-encoded and is decoded as UTF-8 before parsing; decoding or
        // navigation errors are caught and ignored.
        Uri uri = Uri.parse(
            URLDecoder.decode(url, "UTF-8"));
        WebService_Proxy.INSTANCE.goWebPage(aty,uri,title);
        } catch (Exception e) {

        }
    }

    public void goToModifyMySelfActivity(Activity activity, int requestCode, LogDataWrapper logDataWrapper) {
        if (activity != null) {
            Intent intent = new Intent(activity, ModifyMySelfActivity.class);
            if (logDataWrapper != null) {
                intent.putExtra("intent_mob_constant", logDataWrapper);
            }
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Same as the Activity variant, except that the fragment receives the result; the log wrapper
     * extra is added only when it is non-null.
     */
    public void goToModifyMySelfActivity(Fragment fragment, int requestCode, LogDataWrapper logDataWrapper) {
        if (fragment != null) {
            Intent intent = new Intent(fragment.getActivity(), ModifyMySelfActivity.class);
            if (logDataWrapper != null) {
                intent.putExtra("intent_mob_constant", logDataWrapper);
            }
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Unlike the Activity login variants, this one also forwards a Bundle under the "bundle"
     * extra.
     */
    public void goToLoginActivity(Fragment fragment, int requestCode, Bundle bundle, String actionSource, String fromPage,
                                  String fromPageType) {
        if (fragment != null) {
            Intent intent = new Intent(fragment.getActivity(), MobileAccountActivity.class);
            intent.putExtra("bundle", bundle);
            intent.putExtra("action_source", actionSource);
            intent.putExtra("from_page", fromPage);
            intent.putExtra("from_page_type", fromPageType);
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Initializes only the third-party account store, without restoring the phone account or
     * registering on EventBus as init does.
     */
    public void initAuthAccountManager(Context context) throws Throwable {
        AuthAccountManager.INSTANCE.init(context);
    }

    public void goToAccountActivity(Activity activity){
        AccountActivity.Companion.start(activity);
    }
}
