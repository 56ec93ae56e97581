/*
 * Callback carrying an error code, sub-code, float value and message.
 */
package com.ss.android.vesdk;

public interface ErrorListener {
    void onError(int code, int subCode, float value, String message);
}
