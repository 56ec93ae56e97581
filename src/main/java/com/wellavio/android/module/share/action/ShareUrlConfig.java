/*
 * ShareUrlSource backed by ShareConfig, where primary, secondary and tertiary return the WeChat,
 * QQ and Sina app IDs respectively.
 */
package com.wellavio.android.module.share.action;

import com.wellavio.android.common.ShareConfig;

final public class ShareUrlConfig implements ShareUrlSource {
    public static int maxLength = 400;

    @Override
    public String getPrimaryUrl() {
        return ShareConfig.Companion.getWechatAppId();
    }

    @Override
    public String getSecondaryUrl() {
        return ShareConfig.Companion.getQqAppId();
    }

    @Override
    public String getTertiaryUrl() {
        return ShareConfig.Companion.getSinaAppId();
    }
}
