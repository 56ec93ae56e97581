/*
 * Describes the network side of BizCollection. UrlProvider getters return URL constants for each
 * request kind. Two response wrappers map a status code, a message and a payload onto ApiResponse
 * and ListResponse. Both judge success only by whether the status code equals NO_ERROR.
 */
package com.wellavio.android.auto;

import com.wellavio.android.life.core.net.ApiResponse;
import com.wellavio.android.life.core.net.ListResponse;
import com.wellavio.android.life.core.net.UrlProvider;
import com.wellavio.android.model.thrift.favorite.BizCollection;

import java.util.List;

public class BizCollection_Net implements UrlProvider{

    public static final String URL = "";
    public static final String GET_URL = "";
    public static final String PUT_URL = "";
    public static final String DELETE_URL = "";


    /**
     * 代表错误码为空，表示请求没有错。
     */
    public static final int NO_ERROR = 0;

    /**
     * Wraps a single BizCollection payload; status_code starts at NO_ERROR, so a result whose code
     * is never assigned reports success even when data is null.
     */
    static class ResponseResult implements ApiResponse<BizCollection> {
        int status_code = NO_ERROR;
        String status_message;
        BizCollection data;

        @Override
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
        public BizCollection getData() {
            return data;
        }
    }

    /**
     * Same success rule as ResponseResult, but the payload is a list; getData returns the list as
     * held, which may be null.
     */
    static class ResponseResults implements ListResponse<BizCollection> {
        int status_code = NO_ERROR;
        String status_message;
        List<BizCollection> data;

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
        public List<BizCollection> getData() {
            return data;
        }
    }

    @Override
    public String getUrl() {
        return URL;
    }

    @Override
    public String getGetUrl() {
        return GET_URL;
    }

    @Override
    public String getPutUrl() {
        return PUT_URL;
    }

    public String getDeleteUrl() {
        return DELETE_URL;
    }
}
