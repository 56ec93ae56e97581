/*
 * Enum singleton with start-up hooks for the message module and entry points that open
 * MessageActivity with the caller's cached log data.
 */
package com.mitanex.android.message;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.mitanex.android.message.repo.MessageRepoService;
import com.wellavio.android.common.callback.LogDataCache;

public enum EnumMessageService {
    INSTANCE;

    /**
     * Installs MessageBridge as the message module's provider (MessageDepend.depend).
     */
    public void initMessageService() {
        MessageDepend depend = MessageDepend.INSTANCE;
        if (depend != null) {
            depend.setDepend(MessageBridge.INSTANCE);
        }
    }

    public void initMessageRepoService(Context context) {
        MessageRepoService messageRepoService = MessageRepoService.Companion.getInstance();
        // The repository is initialised only when its shared instance is available; otherwise the
        // call does nothing.
        if (messageRepoService != null) {
            messageRepoService.init(context);
        }
    }

    public void gotoMessageActivity(Activity activity) {
        if (activity != null) {
            MessageActivity.Companion.start(activity, LogDataCache.getLogData(activity));
        }
    }

    public void gotoMessageActivity(Fragment fragment) {
        // A fragment not attached to an activity starts nothing; its log data is looked up by the
        // fragment, not by its activity.
        if (fragment != null && fragment.getActivity() != null) {
            MessageActivity.Companion.start(fragment.getActivity(), LogDataCache.getLogData(fragment));
        }
    }
}
