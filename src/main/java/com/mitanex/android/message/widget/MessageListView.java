package com.mitanex.android.message.widget;

import com.wellavio.android.model.thrift.message.Message;

import java.util.List;

/**
 * hasNoMessages is true while the list is empty.
 */
public interface MessageListView {
    void setMessages(List<Message> list);

    void addMessages(List<Message> list);

    boolean hasNoMessages();
}
