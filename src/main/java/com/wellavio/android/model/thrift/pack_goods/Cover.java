/*
 * Holds the list of images that PoiStruct uses as its cover.
 */
package com.wellavio.android.model.thrift.pack_goods;

import com.wellavio.android.model.Image;

import java.io.Serializable;
import java.util.List;

public class Cover implements Serializable {
    public List<Image> pic_list;
}
