package com.bratetra.module_push;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.bratetra.module_push.wschannel.WsChannelListener;
import com.bytedance.common.wschannel.WsChannelSdk;

/**
 * The push module's service (target of EnumPushManage_Proxy): red-dot badges. Badge types are the
 * server's dots_map keys: 1 message, 2 change profile, 3 Me tab, 4 community.
 */
public enum EnumPushManage {
    INSTANCE;

    /** Once the app log config (device id) is known: joins the websocket channel, whose messages re-check the badges. */
    public void initOnAppConfigUpdate(Application application) {
        WsChannelSdk.init(application, WsChannelListener.INSTANCE);
    }

    public void fetchBadgeData() {
        BadgeManager.Companion.checkBadge();
    }

    public void clickMessage() {
        BadgeManager.Companion.clickBadge("1");
    }

    public void clickChangeProfile() {
        BadgeManager.Companion.clickBadge("2");
    }

    public void clickTabMe() {
        BadgeManager.Companion.clickBadge("3");
    }

    public void clickCommunity() {
        BadgeManager.Companion.clickBadge("4");
    }

    /** The settings badge of this update tip (tip_version_code) has been seen. */
    public void clickSetting(Context context, int tipVersionCode) {
        BadgeManager.Companion.setBadgeSetting(context, tipVersionCode);
    }

    /** The phone's ROM name as a prefix for its build number, e.g. "MIUI_"; empty for other makers. */
    public String getRomPrefix() {
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        switch (maker) {
            case "xiaomi":
                return "MIUI_";
            case "huawei":
            case "honor":
                return "EMUI_";
            case "meizu":
                return "Flyme_";
            case "oppo":
                return "ColorOS_";
            case "vivo":
                return "Funtouch_";
            default:
                return "";
        }
    }
}
