/*
 * Supplies the cache with the key and lifetime of a GetFollowListResponse, using its id field as
 * the key.
 */
package com.wellavio.android.auto;

import com.wellavio.android.life.cache.KeyedEntity;
import com.wellavio.android.model.thrift.relation.GetFollowListResponse;

public class GetFollowListResponse_EntityHelper implements KeyedEntity<GetFollowListResponse> {
    /**
     * Default lifetime in milliseconds: 60*1000 = 60000, which is one minute.
     */
    public static final long EXPIRE_TIME = 60*1000;

    public GetFollowListResponse_EntityHelper() {
    }

    public String getKey(GetFollowListResponse item) {
            return item.id;
        }

    public void setKey(GetFollowListResponse item, String key) {
            item.id = key;
        }

    /**
     * An expireTime of 0 falls back to EXPIRE_TIME. For example, 0 gives 60000 and 5000 gives
     * 5000.
     */
    public long getExpireTime(GetFollowListResponse response) {
            return response.expireTime==0?EXPIRE_TIME : response.expireTime;
        }
}
