/*
 * Describes the addresses used to fetch, put and delete the ModifyUserResponse resource. It also
 * defines the two envelope shapes a response can arrive in: a single object or a list. Both
 * envelopes carry a status code and message, and count as successful only when the code equals
 * NO_ERROR.
 */
package com.wellavio.android.auto;

import com.wellavio.android.life.core.net.ApiResponse;
import com.wellavio.android.life.core.net.ListResponse;
import com.wellavio.android.life.core.net.UrlProvider;
import com.wellavio.android.model.thrift.profile.ModifyUserResponse;

import java.util.List;

public class ModifyUserResponse_Net implements UrlProvider{
    public static final String URL = "";
    public static final int NO_ERROR =  0;

    /**
     * Single-object envelope. getData returns data as is, so it can be null even when isSuccess is
     * true.
     */
    static class ResponseResult  implements ApiResponse<ModifyUserResponse> {
        ModifyUserResponse data;
        int status_code;
        String status_message;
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
        public ModifyUserResponse getData() {
            return data;
        }
    }

    /**
     * List form of the same envelope. getData returns the list field directly, which is null if it
     * was never set.
     */
    static class ResponseResults implements ListResponse<ModifyUserResponse> {
        List<ModifyUserResponse> data;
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
        public List<ModifyUserResponse> getData() {
            return data;
        }
    }

    public static final String GET_URL = "";

    public static final String PUT_URL = "";

    public static final String DELETE_URL = "";

    @Override
    public String getUrl() {
        return URL;
    }

    @Override
    public String getPutUrl() {
        return PUT_URL;
    }

    public String getDeleteUrl() {
        return DELETE_URL;
    }



    @Override
    public String getGetUrl() {
        return GET_URL;

    }
}
