/* Stand-in for the ByteDance account SDK (not served): only the members this app calls. */
package com.bytedance.sdk.account.api.call;

/** Answer of a mobile account call; mobileObj carries the call's query object. */
public class MobileApiResponse<T> {
    public boolean success;
    public int error;
    public String errorMsg;
    public T mobileObj;

    public MobileApiResponse(boolean success, int error, String errorMsg, T mobileObj) {
        this.success = success;
        this.error = error;
        this.errorMsg = errorMsg;
        this.mobileObj = mobileObj;
    }
}
