/*
 * Serializable record for one goods entry: url and price strings and an int source.
 */
package com.wellavio.android.model.thrift.pack_goods;

import java.io.Serializable;

public class GoodsInfomation implements Serializable {
    public String url;
    public String price;
    public int source;
}
