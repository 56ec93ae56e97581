/*
 * A BasicPresenter for the POI list. The index given at construction, or later through
 * setListType, serves as the feed type and selects the cache page tag through poiPostKey, while
 * the business type is the POI code from ItemType.
 */
package com.wellavio.android.module.person.view.subscribefavorite.v2.poi;

import com.wellavio.android.common.utils.ListCacheKeys;
import com.wellavio.android.module.person.view.subscribefavorite.v2.basic.BasicPresenter;
import com.wellavio.android.module.person.view.subscribefavorite.v2.basic.ItemType;

public final class PoiItem extends BasicPresenter {
    private int index;

    public PoiItem(int index) {
        super(index);
        this.index = index;
    }

    /**
     * Replaces the local index, so later getFeedType and getPageTag calls use the new value.
     */
    @Override
    public void setListType(int listType) {
        this.index = listType;
    }

    @Override
    public int getFeedType() {
        return this.index;
    }

    @Override
    public String getPageTag() {
        return ListCacheKeys.INSTANCE.getInstance().poiPostKey(getFeedType());
    }

    @Override
    public int getBizType() {
        return ItemType.INSTANCE.getPoiType();
    }
}
