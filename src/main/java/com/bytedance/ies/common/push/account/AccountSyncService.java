/*
 * Hosts a sync adapter as a bound service: one AccountSyncManager, built on the application
 * context, is shared by all instances of the service and supplies the binder returned on bind.
 */
package com.bytedance.ies.common.push.account;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AccountSyncService extends Service {
    private static AccountSyncManager syncManager;
    private static final Object syncLock = new Object();

    @Override
    public void onCreate() {
        synchronized (syncLock) {
            if (syncManager == null) {
                syncManager = new AccountSyncManager(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncManager.getSyncAdapterBinder();
    }
}
