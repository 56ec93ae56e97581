/*
 * One page of favorites, with the entries in favorite and the has_more flag and offset returned
 * alongside them.
 */
package com.wellavio.android.model.thrift.favorite;

import java.io.Serializable;
import java.util.List;

public class FetchFavoriteResponse implements Serializable {
    public String id = "";
    public List<BizCollection> favorite;
    public boolean has_more;
    public long offset;
    /**
     * Starts at -1 until a value is assigned.
     */
    public long expireTime = -1;
    /**
     * This package-private request field is left out of toString.
     */
    FetchFavoriteRequest request;

    public String toString() {
        return "FetchFavoriteResponse{"
                + "id='"
                + this.id
                + '\''
                + ", favorite="
                + this.favorite
                + ", has_more="
                + this.has_more
                + ", offset="
                + this.offset
                + ", expireTime="
                + this.expireTime
                + '}';
    }
}
