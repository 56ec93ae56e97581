/* Stand-in for the ByteDance account SDK (not served): only the members this app calls. */
package com.bytedance.sdk.account.c;

import android.content.Context;

/** Entry of the account SDK: a(ctx) = account API, b(ctx) = platform API. */
public final class c {
    private c() {
    }

    public static com.bytedance.sdk.account.a.e a(Context context) {
        return E.INSTANCE;
    }

    public static com.bytedance.sdk.account.a.f b(Context context) {
        return F.INSTANCE;
    }

    private static final class E extends com.bytedance.sdk.account.a.e {
        static final E INSTANCE = new E();
    }

    private static final class F extends com.bytedance.sdk.account.a.f {
        static final F INSTANCE = new F();
    }
}
