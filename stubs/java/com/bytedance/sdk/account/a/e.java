/* Stand-in for the ByteDance account SDK (not served): only the members this app calls. */
package com.bytedance.sdk.account.a;

import com.bytedance.sdk.account.mobile.thread.callback.ChangeMobileCallback;
import com.ss.android.account.passport.PassportStandIn;

/** Account API: change the signed-in user's mobile number (answers at once, on the calling thread). */
public class e {
    protected e() {
    }

    public void changeMobileNum(String mobile, String code, String captcha, ChangeMobileCallback callback) {
        PassportStandIn.changeMobile(mobile, code, captcha, callback);
    }
}
