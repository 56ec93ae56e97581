package com.mitanex.android.message.widget;

import com.wellavio.android.model.thrift.message.Message;

import java.util.List;

/**
 * hasMessages lets callers tell an empty list from a filled one.
 */
public interface MessageListView {
    void setMessages(List<Message> list);

    void addMessages(List<Message> list);

    boolean hasMessages();
}
