/*
 * One cursor-paged slice of a follow list. users holds the entries, hasmore and cursor come back
 * with them, recommend_users carries a second user list, and two follow counts are included.
 */
package com.wellavio.android.model.thrift.relation;

import com.wellavio.android.model.thrift.pack_user.User;

import java.io.Serializable;
import java.util.List;

public class GetFollowListResponse implements Serializable {
    public String id = "";
    public List<User> users;
    public boolean hasmore;
    public long cursor;
    public List<User> recommend_users;
    public int follow_topic_count;
    public int following_count;
    /**
     * Starts at -1 until a value is assigned.
     */
    public long expireTime = -1;
    GetFollowListRequest request;

    /**
     * Omits the request field and both counts, and prints each User list through User.toString.
     */
    public String toString() {
        return "GetFollowListResponse{id=\'"
                + this.id
                + '\''
                + ", users="
                + this.users
                + ", hasmore="
                + this.hasmore
                + ", cursor="
                + this.cursor
                + ", recommend_users="
                + this.recommend_users
                + ", expireTime="
                + this.expireTime
                + '}';
    }
}
