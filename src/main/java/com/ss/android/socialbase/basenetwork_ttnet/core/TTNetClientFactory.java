/*
 * Creates network clients that share the config given to initialize, and uses that config to set
 * up networking. initialize keeps the config only if it is a TTNetConfig, then passes a
 * TTNetHostAdapter to d_2 and sets up TTNetEnvironment. It installs the cookie domain provider and
 * makes the second d_2 call with both hooks only when the config yields an app context. Clients
 * created before initialize get a null config, so their fallback strings are null.
 */
package com.ss.android.socialbase.basenetwork_ttnet.core;

import android.content.Context;

import com.bytedance.ttnet.d_2;
import com.ss.android.socialbase.basenetwork.client.NetworkClient;
import com.ss.android.socialbase.basenetwork.common.NetworkConfig;
import com.ss.android.socialbase.basenetwork.factory.NetworkClientFactory;
import com.ss.android.socialbase.basenetwork_ttnet.config.TTNetConfig;

public class TTNetClientFactory implements NetworkClientFactory {
    private Context context;
    private TTNetConfig config;

    @Override
    public NetworkClient createNetworkClient() {
        return new TTNetClient(this.config);
    }

    @Override
    public void initialize(NetworkConfig networkConfig) {
        if (networkConfig != null) {
            if (networkConfig instanceof TTNetConfig) {
                this.config = (TTNetConfig) networkConfig;
            }
            // A non-TTNetConfig argument leaves any earlier config in place, so a second call
            // still repeats the setup with it.
            if (this.config != null) {
                d_2.a(new TTNetHostAdapter(this.config));
                TTNetEnvironment.setConfig(this.config);
                TTNetEnvironment.init();
                if (this.config.getAppContext() != null) {
                    this.context = this.config.getAppContext().f();
                }
                if (this.context != null) {
                    com.bytedance.frameworks.baselib.network.http.e.a(new CookieDomainProvider(this.config));
                    d_2.a(this.context, this.config.getApplication(), new TTNetConfigHook(this.config), new TTNetContextHook(this.context, this.config), this.config.isMainProcess(), true);
                }
            }
        }
    }
}
