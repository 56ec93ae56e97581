/*
 * Collect-action response carrying the business type, the id and the goods item that BizCollection
 * copies.
 */
package com.wellavio.android.model.thrift.favorite;

import com.wellavio.android.model.ExtensiveGoodsItem;

import java.io.Serializable;

public class CollectResponse implements Serializable {
    public int biz_type;
    public String biz_id;
    public ExtensiveGoodsItem sku_collection;
}
