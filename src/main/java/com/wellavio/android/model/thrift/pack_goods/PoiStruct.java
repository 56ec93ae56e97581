/*
 * Serializable place record holding numeric codes, latitude and longitude doubles, a phone list,
 * price and rating, opening time and a Cover of images, plus region names, a collection flag and
 * an int status; ExtensiveGoodsItem holds it in poi_items.
 */
package com.wellavio.android.model.thrift.pack_goods;

import java.io.Serializable;
import java.util.List;

public class PoiStruct implements Serializable {
    public long adcode;
    public String adname;
    public String address;
    public String poi_id;
    public String name;
    public String src;
    public String poi_type;
    public long type_code;
    public double lat;
    public double lng;
    public List<String> tel;
    public double avg_price;
    public double rating;
    public String open_time;
    public Cover cover;
    public String pname;  // 省
    public String cityname; // 城市名
    public String business_area;   // 商圈
    public boolean is_collection;
    public int status;
}
