/*
 * Supplies constant URL strings through UrlProvider. It also declares two response envelopes, one
 * holding a single FetchFavoriteResponse and one holding a list. Both envelopes carry a status
 * code and message and treat status 0 as success.
 */
package com.wellavio.android.auto;

import com.wellavio.android.life.core.net.ApiResponse;
import com.wellavio.android.life.core.net.ListResponse;
import com.wellavio.android.life.core.net.UrlProvider;
import com.wellavio.android.model.thrift.favorite.FetchFavoriteResponse;

import java.util.List;

public class FetchFavoriteResponse_Net implements UrlProvider {
    /**
     * The only status_code value that isSuccess accepts.
     */
    public static final int NO_ERROR = 0;

    public static final String URL = "";
    public static final String GET_URL = "";
    public static final String PUT_URL = "";
    public static final String DELETE_URL = "";

    /**
     * Each getter returns a constant that is fixed at compile time; none of them reads any state.
     */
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
     * Envelope for one object: status_code and status_message describe the outcome, and data holds
     * the payload.
     */
    static class ResponseResult implements ApiResponse<FetchFavoriteResponse> {
        int status_code;
        String status_message;
        FetchFavoriteResponse data;

        @Override
        public boolean isSuccess() {
            // Any nonzero code counts as failure and is returned unchanged by getErrorCode.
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
        public FetchFavoriteResponse getData() {
            return data;
        }
    }

    /**
     * Envelope for a list payload, using the same status rule as ResponseResult.
     */
    static class ResponseResults implements ListResponse<FetchFavoriteResponse> {
        int status_code;
        String status_message;
        List<FetchFavoriteResponse> data;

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
        public List<FetchFavoriteResponse> getData() {
            // Returns the list exactly as held; it is null whenever data was never set.
            return data;
        }
    }
}
