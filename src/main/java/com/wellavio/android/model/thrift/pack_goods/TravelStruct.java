/*
 * Serializable type with no fields, used as the travel_items slot of ExtensiveGoodsItem.
 */
package com.wellavio.android.model.thrift.pack_goods;

import java.io.Serializable;

public class TravelStruct implements Serializable {
}
