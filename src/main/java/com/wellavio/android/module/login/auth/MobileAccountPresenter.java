/*
 * Drives the phone-number login screen: it sends SMS captchas, logs in with a captcha, changes the
 * bound mobile number, refreshes picture captchas and reloads the channel list after login. Each
 * request wraps a model call in a Callable and passes it to submitTask with a code, and
 * handleResult routes the returned message by that code to a handler that calls back into the
 * MobileLoginView listener. The phone field ties the calls together: requestCaptcha stores the
 * number and loginWithCaptcha and bindMobile read it later, so requestCaptcha must run first for
 * that number. bindMobile instead reports through a ChangeMobileCallback, casting the listener to
 * MobileAccountActivity.
 */
package com.wellavio.android.module.login.auth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.bytedance.sdk.account.api.call.MobileApiResponse;
import com.bytedance.sdk.account.mobile.query.ChangeMobileQueryObj;
import com.bytedance.sdk.account.mobile.thread.callback.ChangeMobileCallback;
import com.wellavio.android.common.AppContext;
import com.wellavio.android.common.ui.ToastManager;
import com.wellavio.android.common.utils.task.TaskManager;
import com.wellavio.android.common.utils.task.TaskPresenter;
import com.wellavio.android.common.utils.ChannelListConfig;
import com.wellavio.android.model.ChannelListResponse;
import com.wellavio.android.model.ModelResult;
import com.wellavio.android.module.login.AuthAccountManager;
import com.wellavio.android.module.login.model.LoginUser;
import com.wellavio.android.module.login.model.MobileAccountModel;
import com.wellavio.android.module.login.model.UserProfile;
import com.wellavio.android.module.login.view.mobile.MobileAccountActivity;
import com.wellavio.android.module.login.view.mobile.MobileLoginView;
import org.greenrobot.eventbus.EventBus;
import com.ss.android.socialbase.basenetwork.utils.NetworkUtils;

import com.wellavio.android.model.event.ChannelListChangedEvent;
import logging.core.Logger2;

import java.util.concurrent.Callable;

public class MobileAccountPresenter extends TaskPresenter<MobileLoginView> {
    /**
     * Context given at construction; the model calls use it rather than the Activity passed to
     * requestCaptcha.
     */
    private Context context;
    private String tag = "MobileAccountPresenter";
    /**
     * Number from the latest requestCaptcha call, reused by loginWithCaptcha and bindMobile; it is
     * null until requestCaptcha has been called.
     */
    private String phone;

    public MobileAccountPresenter(Context ctx) {
        this.context = ctx;
    }

    /**
     * The body is empty, so messages routed here are dropped.
     */
    @Override
    protected void handleUnhandled(Message msg) {
    }

    @Override
    protected void handleResult(Message msg) {
        // Codes 0, 1 and 2 are the ones requestCaptcha, loginWithCaptcha and refreshPicCaptcha
        // pass to submitTask; bindMobile's code 3 has no case because its outcome arrives through
        // its own callback.
        switch (msg.what) {
            case 0:
                handleCaptchaResult(msg);
                break;
            case 1:
                handleLoginResult(msg);
                break;
            case 2:
                handlePicCaptchaResult(msg);
                break;
        }
    }

    /**
     * Returns false without submitting anything when no network is reported for the activity, and
     * true once the task is submitted; the outcome later reaches handleCaptchaResult.
     */
    public boolean requestCaptcha(final Activity context, final String mobile, final String captcha, final int type, final boolean retry) {
        // Stored before the network check, so even a call that returns false replaces the number
        // later used by loginWithCaptcha and bindMobile.
        phone = mobile;
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return false;
        }
        submitTask(new Callable() {

            @Override
            public Object call() throws Exception {
                return request();
            }

            public ModelResult request() throws Exception {
                // The Activity parameter shadows the field here, so the outer this is needed to
                // pass the presenter's own Context.
                return MobileAccountModel.sendCaptcha(MobileAccountPresenter.this.context, mobile, captcha, type, retry);
            }
        }, 0);
        return true;
    }

    public void loginWithCaptcha(final String captcha) {
        submitTask(new Callable() {

            @Override
            public Object call() throws Exception {
                return request();
            }

            public ModelResult<UserProfile> request() throws Exception {
                // Uses the phone stored by requestCaptcha, not a number given here.
                return MobileAccountModel.smsLogin(context, phone, captcha);
            }
        }, 1);
    }

    public void bindMobile(final String captcha, final String ticket) {
        submitTask(new Callable() {

            @Override
            public Object call() throws Exception {
                return request();
            }

            // Needs the listener to be a MobileAccountActivity, since its accountAPI field and
            // callback methods are reached through casts; the task itself returns null.
            public ModelResult request() throws Exception {
                ((MobileAccountActivity) getListener()).accountAPI.changeMobileNum(phone, captcha, ticket, new ChangeMobileCallback() {
                    /**
                     * Unbind mobile success.
                     */
                    @Override
                    public void onSuccess(MobileApiResponse<ChangeMobileQueryObj> response) {
                        Logger2.withTag(tag).info("unbind success");
                        ToastManager.showCentered((MobileAccountActivity) getListener(), "更换成功");
                        // On success the returned user info is saved and the new number recorded
                        // as the last mobile before the activity is told.
                        AuthAccountManager.INSTANCE.saveUserInfo(LoginUser.fromResponse(response.mobileObj.userInfo));
                        AuthAccountManager.INSTANCE.saveLastMobile(phone);
                        ((MobileAccountActivity) getListener()).onChangePhoneSuccess();
                    }

                    /**
                     * Unbind mobile fail.
                     */
                    @Override
                    public void onError(MobileApiResponse<ChangeMobileQueryObj> response, int error) {
                        Logger2.withTag(tag).info("unbind fail error is " + error);
                        // Failures show a toast only when AppContext reports debug; otherwise they
                        // are only logged.
                        if (AppContext.getInstance().isDebug()) {
                            ToastManager.showCentered((MobileAccountActivity) getListener(), "更换失败");
                        }
                    }

                    /**
                     * A picture captcha is required before the change can go on.
                     */
                    @Override
                    public void onNeedCaptcha(MobileApiResponse<ChangeMobileQueryObj> resp, String picCaptchaUrl) {
                        ((MobileAccountActivity) getListener()).showPicCaptcha(picCaptchaUrl, resp.mobileObj.captchaInfo);
                    }
                });
                return null;
            }
        }, 3);
    }

    public void refreshPicCaptcha() {
        submitTask(new Callable() {

            @Override
            public Object call() throws Exception {
                return request();
            }

            public ModelResult request() throws Exception {
                return MobileAccountModel.refreshCaptcha(MobileAccountPresenter.this.context);
            }
        }, 2);
    }

    /**
     * Null messages and results that are not a ModelResult are ignored; both outcomes hand the
     * view the result data cast to Bundle, so the model must put a Bundle or null there.
     */
    private void handleCaptchaResult(Message msg) {
        if (msg == null) {
            return;
        }
        if (msg.obj instanceof ModelResult) {
            ModelResult result = (ModelResult) msg.obj;
            if (result.isSuccess()) {
                getListener().onRequestCaptchaSuccess((Bundle) result.getData());
            } else {
                getListener().onRequestCaptchaFail((Bundle) result.getData());
            }
        }
    }

    private void handleLoginResult(Message msg) {
        if (msg == null) {
            return;
        }
        if (msg.obj instanceof ModelResult) {
            ModelResult result = (ModelResult) msg.obj;
            if (result.isSuccess()) {
                // Success passes the data as a UserProfile together with the whole result; failure
                // passes only the result.
                getListener().onTTLoginSuccess((UserProfile) result.getData(), result);
            } else {
                getListener().onTTLoginFail(result);
            }
        }
    }

    /**
     * Runs on TaskManager: fetches the channel list, saves it only when a response came back, and
     * posts ChannelListChangedEvent(true) whether or not the fetch worked. It then posts
     * onLifeLoginSuccess to uiHandler, so the view is called through that handler rather than from
     * the task.
     */
    public void fetchChannelsAndNotify() {
        TaskManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ChannelListResponse response = ChannelListConfig.INSTANCE.getInstance().fetchChannelList();
                Logger2.withTag(tag).info("fetchChannelListWhenLogin result is null " + (response == null));
                if (response != null) {
                    ChannelListConfig.INSTANCE.getInstance().saveChannelList(response);
                }
                EventBus.getDefault().post(new ChannelListChangedEvent(true));
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        getListener().onLifeLoginSuccess();
                    }
                });
            }
        });
    }

    /**
     * Uses the same null and type checks as the other handlers; on success the data is read as a
     * String and passed to onRefreshPicCaptchaSuccess.
     */
    private void handlePicCaptchaResult(Message msg) {
        if (msg == null) {
            return;
        }
        if (msg.obj instanceof ModelResult) {
            ModelResult result = (ModelResult) msg.obj;
            if (result.isSuccess()) {
                getListener().onRefreshPicCaptchaSuccess((String) result.getData());
            } else {
                getListener().onRefreshPicCaptchaFail(result);
            }
        }
    }
}
