/*
 * User-modification response with an id that is empty by default and a User record in user_info.
 */
package com.wellavio.android.model.thrift.profile;

import com.wellavio.android.model.thrift.pack_user.User;

import java.io.Serializable;

public class ModifyUserResponse implements Serializable {
    public String id = "";
    public User user_info;
}
