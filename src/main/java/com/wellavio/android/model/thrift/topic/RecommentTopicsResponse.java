/*
 * Serializable reply to a recommended-topics request: one page of RecommendTopic entries, the
 * paging fields has_more, offset and count, and a status and message.
 */
package com.wellavio.android.model.thrift.topic;

import java.io.Serializable;
import java.util.List;

public class RecommentTopicsResponse implements Serializable {
    public String id = "";
    public List<RecommendTopic> data;
    public boolean has_more;
    public long offset;
    public long count;
    public long status;
    public String message;
    public int list_type;

    /**
     * Prints every field for logging; data is rendered through the list's toString, and
     * RecommendTopic does not override toString, so its entries print as class name and hash.
     */
    @Override
    public String toString() {
        return "RecommentTopicsResponse{" +
                "id='" + id + '\'' +
                ", data=" + data +
                ", has_more=" + has_more +
                ", offset=" + offset +
                ", count=" + count +
                ", status=" + status +
                ", message='" + message + '\'' +
                ", list_type=" + list_type +
                '}';
    }
}
