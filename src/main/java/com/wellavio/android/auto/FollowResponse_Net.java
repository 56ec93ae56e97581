/*
 * Supplies fixed endpoint strings through UrlProvider and defines two response envelopes for
 * FollowResponse: one carries a single object and the other a list. Both report success when
 * status_code equals NO_ERROR, and otherwise expose the code and the message as the error.
 */
package com.wellavio.android.auto;

import com.wellavio.android.life.core.net.ApiResponse;
import com.wellavio.android.life.core.net.ListResponse;
import com.wellavio.android.life.core.net.UrlProvider;
import com.wellavio.android.model.thrift.relation.FollowResponse;

import java.util.List;

public class FollowResponse_Net implements UrlProvider {
    /**
     * Zero is the success code. Because int fields default to 0, an envelope whose status_code was
     * never set also reports success.
     */
    public final static  int NO_ERROR = 0;

    public final static String URL = "";

    public final static String GET_URL = "";

    public final static String PUT_URL = "";

    public final static String DELETE_URL = "";

    @Override
    public String getGetUrl(){
       return GET_URL ;
    }

    @Override
    public String getUrl(){
       return URL ;
    }

    @Override
    public String getPutUrl(){
       return PUT_URL ;
    }

    public String getDeleteUrl(){
       return DELETE_URL ;
    }

    /**
     * The fields are package-private and never assigned in this file; each getter returns its
     * field as stored, so getData returns null if data was never set.
     */
    static class ResponseResult implements ApiResponse<FollowResponse>  {

        int status_code;
        String status_message;
        FollowResponse data;

        @Override
        public boolean isSuccess() {
            return (status_code == NO_ERROR);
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
        public FollowResponse getData() {
            return data;
        }

    }

    /**
     * The same envelope as ResponseResult, except that data holds a list of FollowResponse
     * objects.
     */
    static class ResponseResults implements ListResponse<FollowResponse>  {

        int status_code;
        String status_message;
        List<FollowResponse> data;

        public boolean isSuccess() {
            return (status_code == NO_ERROR);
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
        public List<FollowResponse> getData() {
            return data;
        }

    }


}
