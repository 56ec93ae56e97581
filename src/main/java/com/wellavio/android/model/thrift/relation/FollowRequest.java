/*
 * Follow request for to_user_id with an int action code. Both values are stored in public fields
 * and as decimal strings in the map that toMap returns.
 */
package com.wellavio.android.model.thrift.relation;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class FollowRequest implements Serializable {
    public long to_user_id;
    public int action;
    private Map<String, String> map = new HashMap<>();

    public FollowRequest(long to_user_id, int action) {
        this.to_user_id = to_user_id;
        this.action = action;

        map.put("to_user_id", String.valueOf(to_user_id));
        map.put("action", String.valueOf(action));
    }

    public Map<String, String> toMap() {
        return map;
    }
}
