/*
 * Holds the URL accessors and the response envelopes for GetFollowListResponse requests. Every URL
 * constant and getter here returns an empty string. The nested ResponseResult and ResponseResults
 * carry a status code, a message and a payload (one item or a list), and both treat a code equal
 * to NO_ERROR as success.
 */
package com.wellavio.android.auto;

import com.wellavio.android.life.core.net.ApiResponse;
import com.wellavio.android.life.core.net.ListResponse;
import com.wellavio.android.life.core.net.UrlProvider;
import com.wellavio.android.model.thrift.relation.GetFollowListResponse;

import java.util.List;

public class GetFollowListResponse_Net implements UrlProvider {
    /**
     * The status code isSuccess compares against. Any other value counts as an error.
     */
    public static final int NO_ERROR = 0;
    public static final String URL = "";
    public static final String GET_URL = "";
    public static final String PUT_URL = "";
    public static final String DELETE_URL = "";
    public GetFollowListResponse_Net() {
    }
    @Override
    public String getUrl() {
            return "";
    }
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

    /**
     * Envelope for a single item. Its fields are package-private and this class sets none of them,
     * so they must be filled from outside.
     */
    static class ResponseResult implements ApiResponse<GetFollowListResponse> {
        int status_code;
        String status_message;
        GetFollowListResponse data;

        public ResponseResult() {
        }

        /**
         * Success means exactly status_code == 0. getErrorCode returns the raw code either way, so
         * it reads 0 on success.
         */
        public boolean isSuccess() {
            return status_code == NO_ERROR;
        }

        public int getErrorCode() {
            return status_code;
        }

        public String getErrorMsg() {
            return status_message;
        }

        public GetFollowListResponse getData() { return data;}
    }


    /**
     * The same envelope for a list payload. isSuccess looks only at the code, so data may still be
     * null on success.
     */
    static class ResponseResults implements ListResponse<GetFollowListResponse> {
        int status_code;
        String status_message;
        List<GetFollowListResponse> data;

        public ResponseResults() {
        }

        public boolean isSuccess() {
            return status_code == NO_ERROR;
        }

        public int getErrorCode() {
            return status_code;
        }

        public String getErrorMsg() {
            return status_message;
        }

        public List<GetFollowListResponse> getData() { return data;}
    }

}
