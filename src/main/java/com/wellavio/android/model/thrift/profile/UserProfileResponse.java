/*
 * Response wrapping one User in user_info with an id that defaults to empty. toString nests the
 * User's own toString and prints "null" when user_info is unset.
 */
package com.wellavio.android.model.thrift.profile;

import com.wellavio.android.model.thrift.pack_user.User;

import java.io.Serializable;

public class UserProfileResponse implements Serializable {
    public String id = "";
    public User user_info;

    public UserProfileResponse() {
    }

    public String toString() {
        return "UserProfileResponse{id=\'"
                + this.id
                + '\''
                + ", user_info="
                + this.user_info
                + '}';
    }
}
