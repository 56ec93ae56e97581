package com.mitanex.android.message;

import android.app.Activity;

import com.wellavio.android.common.utils.LoadKey;
import com.wellavio.android.model.ModelResult;
import com.wellavio.android.model.thrift.message.Message;

import java.util.List;

import org.json.JSONObject;

/**
 * Host operations for messages: event logging, loading messages through a LoadKey, and schema
 * handling.
 */
public interface MessageProvider {
    void sendEvent(String event, JSONObject params);

    ModelResult<List<Message>> getMessages(LoadKey key, int msgType);

    ModelResult<List<Message>> getMoreMessages(LoadKey key, int msgType);

    LoadKey getLoader();

    int handleSchema(Activity activity, String url, boolean justForCheckValid);
}
