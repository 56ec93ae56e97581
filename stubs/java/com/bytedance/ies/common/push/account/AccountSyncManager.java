/* Stand-in for the internal push library's account sync adapter (not served): only the members this app calls.
 * The account exists to keep the app's process alive for push; a sync has nothing to transfer. */
package com.bytedance.ies.common.push.account;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

public class AccountSyncManager extends AbstractThreadedSyncAdapter {

    public AccountSyncManager(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider,
                              SyncResult syncResult) {
    }
}
