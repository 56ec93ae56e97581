/*
 * Immutable menu entry that pairs an action ID, which ShareDialog's click listener dispatches on,
 * with string and drawable resource IDs for its label and icon.
 */
package com.wellavio.android.module.share.base;

public class ShareActionItem {

    public ShareActionItem(int actionId, int titleRes, int iconRes) {
        this.actionId = actionId;
        this.titleRes = titleRes;
        this.iconRes = iconRes;
    }

    private int actionId;
    private int titleRes;
    private int iconRes;

    public int getTitleRes() {
        return titleRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getActionId() {
        return actionId;
    }
}
