/*
 * Callbacks a screen receives for SMS-code requests, picture-captcha refreshes and the two login
 * stages. MobileAccountActivity implements it and registers itself with its presenter.
 */
package com.wellavio.android.module.login.view.mobile;

import android.os.Bundle;

import com.wellavio.android.common.utils.task.Taggable;
import com.wellavio.android.model.ModelResult;
import com.wellavio.android.module.login.model.UserProfile;

public interface MobileLoginView extends Taggable{
    void onRequestCaptchaSuccess(Bundle bundle);

    void onRequestCaptchaFail(Bundle bundle);

    void onRefreshPicCaptchaSuccess(String captchaText);

    void onRefreshPicCaptchaFail(ModelResult response);

    void onTTLoginSuccess(UserProfile user, ModelResult response);

    void onLifeLoginSuccess();

    void onTTLoginFail(ModelResult response);
}
