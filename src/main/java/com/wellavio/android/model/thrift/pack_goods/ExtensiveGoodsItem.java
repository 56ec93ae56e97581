/*
 * Serializable record for one list item: an int type, plus slots for PoiStruct, GoodsStruct and
 * TravelStruct payloads, with id, visibility and other string fields.
 */
package com.wellavio.android.model.thrift.pack_goods;

import java.io.Serializable;

public class ExtensiveGoodsItem implements Serializable {
    public int type;
    public PoiStruct poi_items;
    public GoodsStruct goods_items;
    public TravelStruct travel_items;
    public String log_pb;
    public String item_id;
    public boolean visible;
    public String content_md5;
}
