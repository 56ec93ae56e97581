package com.wellavio.android.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;

import com.bytedance.ies.common.push.account.AccountSyncService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountServicesTest {

    /** The manifest's authenticator and sync services bind, and the app's account is kept by AccountManager. */
    @Test
    public void servicesBindAndTheAppAccountIsStored() {
        Application app = RuntimeEnvironment.getApplication();
        Intent auth = new Intent("android.accounts.AccountAuthenticator");
        assertNotNull(Robolectric.buildService(AuthenticatorService.class, auth).create().get().onBind(auth));
        assertNotNull(Robolectric.buildService(com.bytedance.ies.common.push.account.AuthenticatorService.class, auth)
                .create().get().onBind(auth));
        Intent sync = new Intent("android.content.SyncAdapter");
        assertNotNull(Robolectric.buildService(AccountSyncService.class, sync).create().get().onBind(sync));

        AccountManager am = AccountManager.get(app);
        am.addAccountExplicitly(new Account("life", "com.mitanex.android"), null, null);
        assertEquals(1, am.getAccountsByType("com.mitanex.android").length);
    }
}
