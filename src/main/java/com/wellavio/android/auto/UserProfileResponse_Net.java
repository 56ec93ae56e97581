/*
 * Holds the endpoint strings and response wrappers for UserProfileResponse requests. The four URL
 * getters return empty strings. The two nested classes each wrap a status code, a message, and
 * either one UserProfileResponse or a list of them, treating a status code equal to NO_ERROR as
 * success.
 */
package com.wellavio.android.auto;

import com.wellavio.android.life.core.net.ApiResponse;
import com.wellavio.android.life.core.net.ListResponse;
import com.wellavio.android.life.core.net.UrlProvider;
import com.wellavio.android.model.thrift.profile.UserProfileResponse;

import java.util.List;

public class UserProfileResponse_Net implements UrlProvider {
    /**
     * Status code that isSuccess compares against in both wrappers; any other code, e.g. 404,
     * makes isSuccess false and is what getErrorCode returns.
     */
    public static final int NO_ERROR = 0;
    public static final String URL = "";
    public static final String GET_URL = "";
    public static final String PUT_URL = "";
    public static final String DELETE_URL = "";

    @Override
    public String getGetUrl() {
        return "";
    }

    @Override
    public String getPutUrl() {
        return "";
    }

    public String getDeleteUrl() {
        return "";
    }

    @Override
    public String getUrl() {
        return "";
    }

    /**
     * Single-object wrapper: getErrorMsg and getData hand back the stored fields unchanged,
     * whether or not the call succeeded.
     */
    static class ResponseResult implements ApiResponse<UserProfileResponse> {
        int status_code;
        String status_message;
        UserProfileResponse data;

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
        public UserProfileResponse getData() {
            return data;
        }
    }

    /**
     * Same success rule as ResponseResult, but getData returns the stored list field, which is
     * null if it was never set.
     */
    static class ResponseResults implements ListResponse<UserProfileResponse> {
        int status_code;
        String status_message;
        List<UserProfileResponse> data;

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
        public List<UserProfileResponse> getData() {
            return data;
        }
    }
}
