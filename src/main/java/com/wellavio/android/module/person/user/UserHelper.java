/*
 * Issues user-profile requests through a JSON-backed Box of User: fetching a profile by id,
 * checking whether profile edits are allowed, and submitting edited fields. Each method fills a
 * QueryParams with an endpoint, parameters and a BaseNetApi converter, then hands it to the box
 * with the caller's callback. The shared profileFactory turns a UserProfileResponse into its User.
 * Exceptions raised while building a request are logged. If the callback is non-null, it also
 * receives code 999, "system error" and the method's inputs.
 */
package com.wellavio.android.module.person.user;

import android.content.Context;

import com.wellavio.android.life.cache.Box;
import com.wellavio.android.life.cache.QueryParams;
import com.wellavio.android.model.tcache.JsonBoxStore;
import com.wellavio.android.model.thrift.pack_user.User;
import com.wellavio.android.model.thrift.profile.CheckUserInfoModifyStatusResponse;
import com.wellavio.android.model.thrift.profile.UserProfileResponse;
import com.wellavio.android.module.person.BaseNetApi;
import logging.core.Logger2;

import java.util.Map;

public class UserHelper {


    Context context;
    Box<User> userBox;
    /**
     * Returns user_info only when the call succeeded and it is present; otherwise null.
     */
    BaseNetApi<UserProfileResponse, User> profileFactory = new BaseNetApi<UserProfileResponse, User>(UserProfileResponse.class) {
        @Override
        public User convertResult(boolean isSuccess, UserProfileResponse userProfileResponse, Map<String, String> params) {
            Logger2.forTag("UserHelper").info("profilefactory isSuccess: " + isSuccess + " | userProfileResponse: " + userProfileResponse);
            User user = null;
            if (isSuccess && userProfileResponse.user_info != null) {
                user = userProfileResponse.user_info;
            }
            return user;
        }
    };

    public UserHelper(Context context) {
        // Only the application context is kept for later use, but the box is created from the
        // argument as passed.
        this.context = context.getApplicationContext();
        userBox = JsonBoxStore.boxFor(context, User.class);
    }

    public void canSaveUserInfo(com.wellavio.android.tcache.callback.DataCallback<String> callback) {
        try {
            QueryParams canSaveUserInfoQueryParams = new QueryParams();
            canSaveUserInfoQueryParams.setPath("https://api.example/life/client/user/modify_status");
            canSaveUserInfoQueryParams.setFilter(profileFactory);
            canSaveUserInfoQueryParams.setFilter(new BaseNetApi<CheckUserInfoModifyStatusResponse, String>(CheckUserInfoModifyStatusResponse.class) {
                @Override
                public String convertResult(boolean isSuccess, CheckUserInfoModifyStatusResponse response, Map<String, String> params) {
                    Logger2.forTag("UserHelper").info("canSaveUserInfo isSuccess: " + isSuccess + " | response: " + response);
                    String message = "";
                    // The callback gets the server message only on success with a status other
                    // than 1; a failure or status 1 both give an empty string.
                    if (isSuccess && response.status != 1) {
                        message = response.message;
                    }
                    return message;
                }
            });
            userBox.getAsync(canSaveUserInfoQueryParams, callback);
        } catch (Exception e) {
            Logger2.forTag("UserHelper").error("canSaveUserInfo " + e.getMessage());
            if (callback != null) {
                callback.log(999, "system error");
            }
        }
    }

    public void getUserInfo(final long user_id, com.wellavio.android.tcache.callback.DataCallback<User> callback) {
        try {
            QueryParams profileByIdQueryParams = new QueryParams();
            profileByIdQueryParams.setPath("https://api.example/life/client/profile/user_profile");
            profileByIdQueryParams.putParam("to_user_id", String.valueOf(user_id));
            profileByIdQueryParams.setFilter(profileFactory);
            // The id's string form is both the cache key and the to_user_id parameter; user_id and
            // the stored context go along as extra arguments.
            userBox.getByKeyAsync(String.valueOf(user_id), profileByIdQueryParams, callback, user_id, context);
        } catch (Exception e) {
            Logger2.forTag("UserHelper").error("getUserInfo " + e.getMessage());
            if (callback != null) {
                callback.log(999, "system error", user_id);
            }
        }
    }

    /**
     * callback is a raw DataCallback, so the compiler does not check its result type.
     */
    public void saveUserInfo(final com.wellavio.android.tcache.callback.DataCallback callback, Map<String, String> pairs) {
        try {
            QueryParams modifyQueryParams = new QueryParams();
            modifyQueryParams.setPath("https://api.example/life/client/user/modify_user");
            // A null map sends the request with no edited fields instead of failing.
            if (pairs != null) {
                for (Map.Entry<String, String> pair : pairs.entrySet()) {
                    Logger2.forTag("UserHelper").info("saveUserInfo pair.first: " + pair.getKey() + " | pair.second: " + pair.getValue());
                    modifyQueryParams.putParam(pair.getKey(), pair.getValue());
                }
            } else {
                Logger2.forTag("UserHelper").info("saveUserInfo pairs is null");
            }
            modifyQueryParams.setOffset(1);
            // The response is read with profileFactory, so the callback receives the returned
            // User, or null on failure.
            modifyQueryParams.setFilter(profileFactory);
            // pairs goes along as an extra argument, the same map included in the error report
            // below.
            userBox.getAsync(modifyQueryParams, callback, pairs);
        } catch (Exception e) {
            Logger2.forTag("UserHelper").error("saveUserInfo " + e.getMessage());
            if (callback != null) {
                callback.log(999, "system error", pairs);
            }
        }
    }

}
