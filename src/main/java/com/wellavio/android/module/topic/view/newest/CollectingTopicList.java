/*
 * Presents a fixed list that never uses its cache, names itself with the biz type
 * key_topic_collecting_list, and passes 0 to its parent constructor.
 */
package com.wellavio.android.module.topic.view.newest;

import com.wellavio.android.module.fixedlist_common.AbsFixedListPresenter;

public final class CollectingTopicList extends AbsFixedListPresenter {
    @Override
    public boolean shouldUseCache() {
        return false;
    }

    @Override
    public String getBizType() {
        return "key_topic_collecting_list";
    }

    public CollectingTopicList() {
        super(0);
    }
}
