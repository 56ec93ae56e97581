package com.mitanex.android.message;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.mitanex.android.message.repo.MessageRepoService;
import com.wellavio.android.common.callback.LogDataCache;

public enum EnumMessageService {
    INSTANCE;

    /**
     * Installs the bridge only when a MessageDepend instance exists. Before that, this call has no
     * effect.
     */
    public void initMessageService() {
        MessageDepend depend = MessageDepend.instance;
        if (depend != null) {
            depend.setBridge(MessageBridge.INSTANCE);
        }
    }

    public void initMessageRepoService(Context context) {
        // createKey may return null, and then repository init is skipped.
        MessageRepoService messageRepoService = MessageRepoService.COMPANION.createKey();
        if (messageRepoService != null) {
            messageRepoService.init(context);
        }
    }

    public void gotoMessageActivity(Activity activity) {
        if (activity != null) {
            MessageActivity.Companion.start(activity, LogDataCache.getLogData(activity));
        }
    }

    /**
     * A fragment with no Activity opens nothing. Log data is read from the fragment, not its
     * Activity.
     */
    public void gotoMessageActivity(Fragment fragment) {
        if (fragment != null && fragment.getActivity() != null) {
            MessageActivity.Companion.start(fragment.getActivity(), LogDataCache.getLogData(fragment));
        }
    }
}
