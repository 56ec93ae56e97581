/*
 * Contract for a server reply carrying a list of items together with an error code and message.
 */
package com.wellavio.android.life.core.net;

import java.util.List;

public interface ListResponse<T> {
    List<T> getData();

    int getErrorCode();

    String getErrorMsg();
}
