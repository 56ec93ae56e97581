/*
 * Network description for CheckUserInfoModifyStatusResponse. UrlProvider getters return the four
 * URL constants. Two nested wrappers expose a response's status code, message and payload through
 * ApiResponse and ListResponse. Both judge success only by comparing status_code with NO_ERROR.
 */
package com.wellavio.android.auto;

import com.wellavio.android.life.core.net.ApiResponse;
import com.wellavio.android.life.core.net.ListResponse;
import com.wellavio.android.life.core.net.UrlProvider;
import com.wellavio.android.model.thrift.profile.CheckUserInfoModifyStatusResponse;

import java.util.List;

public class CheckUserInfoModifyStatusResponse_Net implements UrlProvider{

    public static final String URL = "";
    public static final String GET_URL = "";
    public static final String PUT_URL = "";
    public static final String DELETE_URL = "";


    /**
     * 代表错误码为空，表示请求没有错。
     */
    public static final int NO_ERROR = 0;

    /**
     * Single-object wrapper; because status_code defaults to NO_ERROR, a result whose code is
     * never assigned counts as successful, while getData may still return null.
     */
    static class ResponseResult implements ApiResponse<CheckUserInfoModifyStatusResponse> {
        int status_code = NO_ERROR;
        String status_message;
        CheckUserInfoModifyStatusResponse data;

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
        public CheckUserInfoModifyStatusResponse getData() {
            return data;
        }
    }

    /**
     * List version of ResponseResult with the same success rule: a status_code of 3, for example,
     * makes isSuccess false and getErrorCode return 3.
     */
    static class ResponseResults implements ListResponse<CheckUserInfoModifyStatusResponse> {
        int status_code = NO_ERROR;
        String status_message;
        List<CheckUserInfoModifyStatusResponse> data;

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
        public List<CheckUserInfoModifyStatusResponse> getData() {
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
