package com.wellavio.android.life;

import android.content.Context;

import com.bytedance.ies.common.push.account.AccountAuthenticatorHelper;

/**
 * Authenticator of the app's account type (com.mitanex.android): the push library's account helper. The app adds
 * its account itself after sign-in (AccountManager.addAccountExplicitly), so there is no sign-in UI and no token here.
 */
public class Authenticator extends AccountAuthenticatorHelper {

    public Authenticator(Context context) {
        super(context);
    }
}
