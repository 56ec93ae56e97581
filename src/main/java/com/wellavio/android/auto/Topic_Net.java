/*
 * Supplies the request URLs and response wrappers for Topic. All four URL getters return the same
 * constant. The two nested classes wrap a single-item response and a list response, and each
 * treats status_code NO_ERROR (0) as success.
 */
package com.wellavio.android.auto;

import com.wellavio.android.life.core.net.ApiResponse;
import com.wellavio.android.life.core.net.ListResponse;
import com.wellavio.android.life.core.net.UrlProvider;
import com.wellavio.android.model.thrift.pack_topic.Topic;

import java.util.List;

public class Topic_Net implements UrlProvider {
public static final String URL = "";
public static final String GET_URL = URL;
public static final String DELETE_URL = URL;
public static final String PUT_URL = URL;
public static final int NO_ERROR = 0;

@Override
public String getUrl() {
    return URL;
}

@Override
public String getGetUrl() {
    return GET_URL;
}

public String getDeleteUrl() {
    return DELETE_URL;
}

@Override
public String getPutUrl() {
    return PUT_URL;
}

static class ResponseResult implements ApiResponse<Topic> {
    Topic data;
    int status_code;
    String status_message;

    @Override
    public boolean isSuccess() {
        // Any other code counts as failure; for example, status_code 3 makes isSuccess false and
        // getErrorCode return 3.
        return status_code == NO_ERROR;
    }

    @Override
    public int getErrorCode() {
        return status_code;
    }

    @Override
    public String getErrorMsg() {
        return status_message;
    }

    @Override
    public Topic getData() {
        return this.data;
    }
}

/**
 * The list counterpart of ResponseResult, holding data as a List<Topic> with the same status
 * handling.
 */
static class ResponseResults implements ListResponse<Topic> {
    List<Topic> data;
    int status_code;
    String status_message;

    public boolean isSuccess() {
        return status_code == NO_ERROR;
    }

    @Override
    public int getErrorCode() {
        return status_code;
    }

    @Override
    public String getErrorMsg() {
        return status_message;
    }

    @Override
    public List<Topic> getData() {
        return this.data;
    }
}
}
