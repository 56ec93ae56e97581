/*
 * Paging request for a user's favorites of one biz_type. Each value is kept in a public field and,
 * as a decimal string, in the map returned by toMap.
 */
package com.wellavio.android.model.thrift.favorite;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class FetchFavoriteRequest implements Serializable {

    public int biz_type;
    public long offset;
    public long count;
    public long user_id;
    private Map<String, String> map = new HashMap<>();

    public FetchFavoriteRequest(int biz_type, long offset, long count, long user_id) {
        this.biz_type = biz_type;
        this.offset = offset;
        this.count = count;
        this.user_id = user_id;
        // The map is filled once here, so changing a field afterwards leaves toMap's result
        // unchanged, and offset 20 stays "20".
        map.put("biz_type", String.valueOf(biz_type));
        map.put("offset", String.valueOf(offset));
        map.put("count", String.valueOf(count));
        map.put("user_id", String.valueOf(user_id));
    }

    public Map<String, String> toMap() {
        return map;
    }
}
