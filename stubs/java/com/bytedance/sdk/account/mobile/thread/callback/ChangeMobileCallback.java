/* Stand-in for the ByteDance account SDK (not served): only the members this app calls. */
package com.bytedance.sdk.account.mobile.thread.callback;

import com.bytedance.sdk.account.api.call.MobileApiResponse;
import com.bytedance.sdk.account.mobile.query.ChangeMobileQueryObj;

public abstract class ChangeMobileCallback {
    public abstract void onSuccess(MobileApiResponse<ChangeMobileQueryObj> response);

    public abstract void onError(MobileApiResponse<ChangeMobileQueryObj> response, int error);

    public abstract void onNeedCaptcha(MobileApiResponse<ChangeMobileQueryObj> response, String picCaptchaUrl);
}
