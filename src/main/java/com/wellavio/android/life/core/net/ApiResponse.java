/*
 * Contract for a server reply holding one data item, an error code and message, and a success
 * flag.
 */
package com.wellavio.android.life.core.net;

public interface ApiResponse<T> {
    T getData();

    int getErrorCode();

    String getErrorMsg();

    boolean isSuccess();
}
