/*
 * Parameters for a collect action. The constructor stores biz_type, biz_id and collect in fields
 * and writes all five arguments as strings into the map that toMap returns.
 */
package com.wellavio.android.model.thrift.favorite;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CollectRequest implements Serializable {
    public int biz_type;
    public String biz_id;
    public boolean collect;
    private Map<String, String> map = new HashMap<>();

    public CollectRequest(int biz_type, String biz_id, boolean collect,
                          String sourceUserId, String sourceItemId) {
        this.biz_type = biz_type;
        this.biz_id = biz_id;
        this.collect = collect;

        map.put("biz_type", String.valueOf(biz_type));
        map.put("biz_id", biz_id);
        // The boolean becomes "true" or "false".
        map.put("collect", String.valueOf(collect));
        // The source ids exist only in the map. Null arguments are stored as null values.
        map.put("source_user_id", sourceUserId);
        map.put("source_item_id", sourceItemId);
    }

    public Map<String, String> toMap() {
        return map;
    }
}
