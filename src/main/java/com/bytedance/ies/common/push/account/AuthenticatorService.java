/*
 * Exposes an account authenticator as a bound service; each instance builds its own helper in
 * onCreate, which Android calls before onBind, and hands that helper's binder to clients.
 */
package com.bytedance.ies.common.push.account;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * AuthenticatorServie 用于绑定AuthenticatorHelper
 */

public class AuthenticatorService extends Service {

    private AccountAuthenticatorHelper authenticatorHelper;

    @Override
    public void onCreate() {
        authenticatorHelper = new AccountAuthenticatorHelper(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return authenticatorHelper.getIBinder();
    }
}
