/*
 * Describes the endpoints for User and the two shapes a server reply is read into. The getters
 * return the static address constants through UrlProvider. ResponseResults carries a list of User
 * and ResponseResult a single one, and both succeed only when status_code equals NO_ERROR.
 */
package com.wellavio.android.auto;

import com.wellavio.android.life.core.net.ApiResponse;
import com.wellavio.android.life.core.net.ListResponse;
import com.wellavio.android.life.core.net.UrlProvider;
import com.wellavio.android.model.thrift.pack_user.User;

import java.util.List;

public class User_Net implements UrlProvider {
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

    /**
     * getUrl returns this base address; the put, delete and get constants below are separate
     * literals rather than built from it, so editing URL leaves them unchanged.
     */
    static public final String URL = "http://api.example/life/client/profile/user_profile";

    static public final String PUT_URL = "";

    static public final String DELETE_URL = "";

    static public final String GET_URL = "";

    /**
     * Any status code other than this one makes isSuccess false.
     */
    static public final int NO_ERROR = 0;

    /**
     * Holds a reply whose payload is a list of User; getData returns the field as it is, which is
     * null if nothing set it.
     */
    static class ResponseResults implements ListResponse<User> {
        int status_code;
        String status_message;
        List<User> data;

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
        public List<User> getData() {
            return data;
        }
    }

    /**
     * Single-User counterpart of ResponseResults, with the same success check.
     */
    static class ResponseResult implements ApiResponse<User> {
        int status_code;
        String status_message;
        User data;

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
        public User getData() {
            return data;
        }
    }

}
