/*
 * Serializable copy of a collect response's biz_id, biz_type and sku_collection, taken field by
 * field in the constructor. The goods item is shared by reference.
 */
package com.wellavio.android.model.thrift.favorite;

import com.wellavio.android.model.ExtensiveGoodsItem;

import java.io.Serializable;

public class BizCollection implements Serializable {
    public String biz_id;
    public int biz_type;
    public ExtensiveGoodsItem sku_collection;

    public BizCollection(CollectResponse collectResponse) {
        this.biz_id = collectResponse.biz_id;
        this.biz_type = collectResponse.biz_type;
        this.sku_collection = collectResponse.sku_collection;
    }
}
