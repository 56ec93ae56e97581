/*
 * Describes the endpoints for UserTopicResponse and the two shapes a server reply is read into.
 * The four getters return the static address constants through UrlProvider. ResponseResults
 * carries a list of UserTopicResponse, and ResponseResult carries a single one. Both holders
 * report success only when status_code equals NO_ERROR. They pass status_code and status_message
 * through as the error code and message, so callers should check isSuccess before relying on
 * getData.
 */
package com.wellavio.android.auto;

import com.wellavio.android.life.core.net.ApiResponse;
import com.wellavio.android.life.core.net.ListResponse;
import com.wellavio.android.life.core.net.UrlProvider;
import com.wellavio.android.model.thrift.profile.UserTopicResponse;

import java.util.List;

public class UserTopicResponse_Net implements UrlProvider {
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

    @Override
    public String getUrl() {
        return URL;
    }

    static public final String URL = "";

    /**
     * The put, delete and get addresses are each built by appending to URL, so changing URL shifts
     * all three together.
     */
    static public final String PUT_URL =  URL + "";

    static public final String DELETE_URL =  URL + "";

    static public final String GET_URL =  URL + "";

    /**
     * A reply counts as successful only with this exact status code; any other value, negative
     * ones included, makes isSuccess return false.
     */
    static public final int NO_ERROR = 0;

    /**
     * Holds a reply whose payload is a list; the fields have no setters, and getData returns data
     * as it is, which stays null if nothing assigned it.
     */
    static class ResponseResults implements ListResponse<UserTopicResponse> {
        int status_code;
        String status_message;
        List<UserTopicResponse> data;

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
        public List<UserTopicResponse> getData() {
            return data;
        }
    }

    /**
     * Single-object counterpart of ResponseResults, with the same success rule and null behaviour
     * for data.
     */
    static class ResponseResult implements ApiResponse<UserTopicResponse> {
        int status_code;
        String status_message;
        UserTopicResponse data;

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
        public UserTopicResponse getData() {
            return data;
        }
    }

}
