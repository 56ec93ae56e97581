/*
 * Parameters for a like action. The constructor copies its arguments into public fields and into a
 * string map, which toMap hands out.
 */
package com.wellavio.android.model.thrift.action;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class LikeRequest implements Serializable {

    public int choice;
    public long item_id;
    public long to_user_id;
    public int in_detail_page;
    public String source;
    public long source_id;
    /**
     * Built once in the constructor, so later changes to the public fields never reach toMap.
     */
    private Map<String, String> map = new HashMap<>();

    public LikeRequest(int choice, long item_id, long to_user_id, int in_detail_page, String source, long source_id) {
        this.choice = choice;
        this.item_id = item_id;
        this.to_user_id = to_user_id;
        this.in_detail_page = in_detail_page;

        map.put("choice", String.valueOf(choice));
        map.put("item_id", String.valueOf(item_id));
        map.put("to_user_id", String.valueOf(to_user_id));
        map.put("in_detail_page", String.valueOf(in_detail_page));
        // source and source_id go only into the map, and their public fields keep the defaults
        // null and 0.
        map.put("source", source);
        map.put("source_id", String.valueOf(source_id));
    }

    /**
     * Returns the internal map itself, so caller edits change this request.
     */
    public Map<String, String> toMap() {
        return map;
    }
}
