/*
 * Serializable goods record holding id and name strings, cover and thumbnail Image fields, a list
 * of GoodsInfomation entries, int tag and status values and a collection flag.
 */
package com.wellavio.android.model.thrift.pack_goods;

import com.wellavio.android.model.Image;

import java.io.Serializable;
import java.util.List;

public class GoodsStruct implements Serializable {
    public String goods_id;
    public String alias_name;
    public String name;
    public String category_id;
    public Image cover;
    public Image thumbnail;
    public List<GoodsInfomation> goods_infos;
    public int tag;
    public String brand;
    public boolean is_collection;
    public int status;
}
