/*
 * Contract for a Taggable view that is handed lists of items of type T or any subtype.
 */
package com.wellavio.android.module.person.view.subscribetopic;

import com.wellavio.android.common.utils.task.Taggable;

import java.util.List;

public interface ItemsView<T> extends Taggable {

    void addItems(List<? extends T> list);
    void setItems(List<? extends T> list);
}
