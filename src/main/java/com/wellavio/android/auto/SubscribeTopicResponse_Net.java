/*
 * Supplies the URLs for SubscribeTopicResponse through UrlProvider and defines two response
 * holders, one for a single payload and one for a list. Both holders judge success by comparing
 * status_code with NO_ERROR. Each URL getter returns its matching constant.
 */
package com.wellavio.android.auto;

import com.wellavio.android.life.core.net.ApiResponse;
import com.wellavio.android.life.core.net.ListResponse;
import com.wellavio.android.life.core.net.UrlProvider;
import com.wellavio.android.model.thrift.topic.SubscribeTopicResponse;

import java.util.List;

public class SubscribeTopicResponse_Net implements UrlProvider{
    public static final String URL = "";
    public static final int NO_ERROR = 0;


    public static final String GET_URL = "";
    public static final String PUT_URL = "";
    public static final String DELETE_URL = "";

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

    /**
     * Holds one SubscribeTopicResponse with its status. The fields are package-private and have no
     * setters here.
     */
    static class ResponseResult implements ApiResponse<SubscribeTopicResponse> {
        SubscribeTopicResponse data;
        int status_code;
        String status_message;

        /**
         * True only when status_code equals NO_ERROR (0). A response with code 0 and null data
         * still counts as success, so callers must null-check getData.
         */
        @Override
        public boolean isSuccess() {
            return this.status_code == NO_ERROR;
        }

        @Override
        public int getErrorCode() {
            return this.status_code;
        }

        @Override
        public String getErrorMsg() {
            return this.status_message;
        }

        @Override
        public SubscribeTopicResponse getData() {
            return this.data;
        }
    }

    /**
     * Same status rule as ResponseResult, but the payload is a list, which may itself be null.
     */
    static class ResponseResults implements ListResponse<SubscribeTopicResponse> {
        List<SubscribeTopicResponse> data;
        int status_code;
        String status_message;

        public boolean isSuccess() {
            return this.status_code == NO_ERROR;
        }

        @Override
        public int getErrorCode() {
            return this.status_code;
        }

        @Override
        public String getErrorMsg() {
            return this.status_message;
        }

        @Override
        public List<SubscribeTopicResponse> getData() {
            return this.data;
        }
    }

}
