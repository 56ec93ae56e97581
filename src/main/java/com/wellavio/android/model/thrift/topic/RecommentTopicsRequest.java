/*
 * Collects paging parameters for a recommended-topics request and turns them into a string map
 * once, inside the constructor.
 */
package com.wellavio.android.model.thrift.topic;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class RecommentTopicsRequest implements Serializable {
    public long offset;
    public long count;
    public int list_type;
    private Map<String, String> map = new HashMap<>();

    public RecommentTopicsRequest(long offset, long count) {
        this.offset = offset;
        this.count = count;
        this.list_type = list_type;
        map.put("offset", String.valueOf(offset));
        map.put("count", String.valueOf(count));
        map.put("list_type", String.valueOf(list_type));
    }

    /**
     * Returns the map filled at construction, so later writes to the public fields are not
     * reflected in it.
     */
    public Map<String, String> toMap() {
        return map;
    }
}
