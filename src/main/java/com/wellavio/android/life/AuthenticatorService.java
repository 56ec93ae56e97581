/*
 * An Android Service that creates an Authenticator once and hands its binder to each client that
 * binds.
 */
package com.wellavio.android.life;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AuthenticatorService extends Service {
    private Authenticator authenticator;
    @Override
    public void onCreate() {
        // onCreate runs before any onBind, so the field is set by the time a client binds.
        authenticator = new Authenticator(this);
    }

    /**
     * onBind 返回 Authenticator 的 IBinder
     */
    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }
}
