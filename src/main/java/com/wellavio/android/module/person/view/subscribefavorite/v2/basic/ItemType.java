/*
 * Holds the two integer codes for item kinds, good as 1 and POI as 2, reached through the single
 * shared INSTANCE.
 */
package com.wellavio.android.module.person.view.subscribefavorite.v2.basic;

/**
 * Item的种类
 */
public final class ItemType {
    private static final int GOOD_TYPE = 1;
    private static final int POI_TYPE = 2;

    public static final ItemType INSTANCE = new ItemType();

    private ItemType() {
    }


    public final int getGoodType() {
        return GOOD_TYPE;
    }


    public final int getPoiType() {
        return POI_TYPE;
    }
}
