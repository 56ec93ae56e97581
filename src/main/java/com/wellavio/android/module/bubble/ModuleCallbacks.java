/*
 * Groups a nested listener that receives a parsed bubble tip response and a parsed channel list
 * response, with one callback each.
 */
package com.wellavio.android.module.bubble;

import com.wellavio.android.model.BubbleTipResponse;
import com.wellavio.android.model.ChannelListResponse;

public interface ModuleCallbacks {

    interface ResponseListener {
        void onBubbleTip(BubbleTipResponse data);
        void onChannelList(ChannelListResponse data);
    }
}
