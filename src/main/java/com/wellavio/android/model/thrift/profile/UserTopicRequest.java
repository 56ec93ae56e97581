/*
 * Paging request for the topics of to_user_id. offset, count and to_user_id are kept in public
 * fields and copied once, as decimal strings, into the map that toMap returns.
 */
package com.wellavio.android.model.thrift.profile;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class UserTopicRequest implements Serializable {
    public long offset;
    public long count;
    public long to_user_id;
    private Map<String, String> map = new HashMap<>();

    public UserTopicRequest(long offset, long count, long to_user_id) {
        this.offset = offset;
        this.count = count;
        this.to_user_id = to_user_id;

        map.put("offset", String.valueOf(offset));
        map.put("count", String.valueOf(count));
        map.put("to_user_id", String.valueOf(to_user_id));
    }

    /**
     * Returns the live internal map rather than a copy.
     */
    public Map<String, String> toMap() {
        return map;
    }
}
