package com.mitanex.android.message;

import android.app.Activity;

import com.wellavio.android.common.utils.Loader;
import com.wellavio.android.model.ModelResult;
import com.wellavio.android.model.thrift.message.Message;

import java.util.List;

import org.json.JSONObject;

/**
 * Host operations for messages: event logging, loading messages through a Loader, and schema
 * handling.
 */
public interface MessageProvider {
    void sendEvent(String event, JSONObject params);

    ModelResult<List<Message>> getMessages(Loader loader, int count);

    ModelResult<List<Message>> getMoreMessages(Loader loader, int count);

    Loader getLoader();

    int handleSchema(Activity activity, String url, boolean justForCheckValid);
}
