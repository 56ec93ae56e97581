/*
 * Cursor-paged request for a follow list. Its fields are private, so the map filled once in the
 * constructor and returned by toMap is the only way to read them.
 */
package com.wellavio.android.model.thrift.relation;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class GetFollowListRequest implements Serializable {
    private long to_user_id;
    private long cursor;
    private int count;
    private int type;
    private Map<String, String> map = new HashMap<>();

    public GetFollowListRequest(long to_user_id, long cursor, int count, int type) {
        this.to_user_id = to_user_id;
        this.cursor = cursor;
        this.count = count;
        this.type = type;

        // Every value becomes its decimal string, so cursor 0 and count 20 give "0" and "20".
        map.put("to_user_id", String.valueOf(to_user_id));
        map.put("cursor", String.valueOf(cursor));
        map.put("count", String.valueOf(count));
        map.put("type", String.valueOf(type));
    }

    public Map<String, String> toMap() {
        return map;
    }
}
