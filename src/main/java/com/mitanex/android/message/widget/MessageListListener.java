/*
 * Taggable callback receiving a loaded message list, or a further batch after loading more.
 */
package com.mitanex.android.message.widget;

import com.wellavio.android.common.utils.task.Taggable;
import com.wellavio.android.model.thrift.message.Message;

import java.util.List;

public interface MessageListListener extends Taggable {
    void onMessagesLoaded(List<Message> list);

    void onMoreMessagesLoaded(List<Message> list);
}
