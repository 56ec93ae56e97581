/*
 * Supplies three strings that ShareActivityContext hands out as WeChat, QQ and Sina app IDs.
 */
package com.wellavio.android.module.share.action;

public interface ShareUrlSource {
    String getPrimaryUrl();
    String getSecondaryUrl();
    String getTertiaryUrl();
}
