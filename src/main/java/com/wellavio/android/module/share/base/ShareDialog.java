/*
 * Shows a bottom-anchored, full-width dialog with share channels in one row and item actions in
 * another, and routes each tap to a ShareMenuHandler. onCreate sets the layout and calls
 * setupWindow, which styles the window, reads the collected state from a ClientItemShareHandler
 * and fills both rows; each row view carries its ShareActionItem as its tag. The shared click
 * listener reads that tag, dispatches on the action ID and dismisses the dialog once it has an
 * item. Action IDs are plain ints that must stay in step across buildShareActions,
 * buildOtherActions, the listener and resolveShareChannel.
 */
package com.wellavio.android.module.share.base;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellavio.android.common.ui.ToastManager;
import com.wellavio.android.module.share.R;
import com.wellavio.android.module.share.settings.ShareSettings;
import com.ss.android.share.sdk.channel.ShareChannel;

import java.util.ArrayList;
import java.util.List;

import logging.core.Logger2;

public class ShareDialog extends Dialog {

    /**
     * Filled only for a ClientItemShareHandler in setupWindow, otherwise false; it picks the
     * collection label and the direction of toggleCollection.
     */
    private boolean collected;
    private Activity activity;
    private ShareMenuHandler menuHandler;

    public static void showDialog(Activity activity, ShareMenuHandler menuHandler) {
        ShareDialog dialog = new ShareDialog(activity, menuHandler);
        dialog.show();
    }

    /**
     * Channel IDs: 1 WeChat, 2 Moments, 3 QQ, 8 Qzone, 4 Weibo, each added only when ShareSettings
     * enables it, and listed in this order.
     */
    private List<ShareActionItem> buildShareActions() {
        List<ShareActionItem> items = new ArrayList<>();

        if (ShareSettings.getInstance().isWechatEnabled()) {
            items.add(new ShareActionItem(1, R.string.share_wechat, R.drawable.share_wechat));
        }

        if (ShareSettings.getInstance().isMomentsEnabled()) {
            items.add(new ShareActionItem(2, R.string.share_moments, R.drawable.share_moments));
        }

        if (ShareSettings.getInstance().isQqEnabled()) {
            items.add(new ShareActionItem(3, R.string.share_qq_friend, R.drawable.share_qq_friends));
        }

        if (ShareSettings.getInstance().isQzoneEnabled()) {
            items.add(new ShareActionItem(8, R.string.share_qzone, R.drawable.share_qzone));
        }

        if (ShareSettings.getInstance().isWeiboEnabled()) {
            items.add(new ShareActionItem(4, R.string.share_weibo, R.drawable.share_weibo));
        }

        return items;
    }

    /**
     * Report (5), delete (7) and collection (9) depend on the handler, while copy (6) is always
     * listed.
     */
    private List<ShareActionItem> buildOtherActions() {
        List<ShareActionItem> items = new ArrayList<>();

        if (menuHandler.isReportVisible()) {
            items.add(new ShareActionItem(5, R.string.report, R.drawable.share_report));
        }
        items.add(new ShareActionItem(6, R.string.copy, R.drawable.share_copylink));

        if (menuHandler.isDeleteVisible()) {
            items.add(new ShareActionItem(7, R.string.delete, R.drawable.share_delete));
        }

        if (menuHandler.isCollectionVisible()) {
            // Both collection states use ID 9, and only the label and icon show the current state.
            if (collected) {
                items.add(new ShareActionItem(9, R.string.collection_success, R.drawable.already_collection));
            } else {
                items.add(new ShareActionItem(9, R.string.collection, R.drawable.collection));
            }
        }

        return items;
    }

    public ShareDialog(Activity activity, ShareMenuHandler handler) {
        super(activity);
        this.activity = activity;
        this.menuHandler = handler;
    }

    /**
     * A null item ends the loop, so the items after it are not shown.
     */
    private void addActionItems(LinearLayout container, List<ShareActionItem> items) {
        if (container == null || items == null) {
            return;
        }

        for (int index = 0; index < items.size(); index++) {
            ShareActionItem item = items.get(index);
            if (item == null) {
                return;
            }
            View view = LayoutInflater.from(activity).inflate(R.layout.more_action_item, container, false);
            TextView tvAction = (TextView) view.findViewById(R.id.tv_action);
            tvAction.setText(item.getTitleRes());

            ImageView icAction = (ImageView) view.findViewById(R.id.ic_action);
            icAction.setImageResource(item.getIconRes());

            // The tag is how itemClickListener later recovers which action this view stands for.
            view.setTag(item);
            view.setOnClickListener(itemClickListener);

            container.addView(view);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_more_action);
        // Runs after setContentView because setupWindow looks up the row containers in the
        // inflated layout.
        setupWindow();
    }

    private void setupWindow() {
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams wl = dialogWindow.getAttributes();
            wl.width = WindowManager.LayoutParams.MATCH_PARENT;
            wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
            wl.gravity = Gravity.BOTTOM;
            dialogWindow.setAttributes(wl);
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        }

        // Must run before buildOtherActions, which reads collected to choose the collection label.
        if (menuHandler instanceof ClientItemShareHandler) {
            ((ClientItemShareHandler) menuHandler).setActivity(activity);
            collected = ((ClientItemShareHandler) menuHandler).isCollected();
        }

        LinearLayout shareContainer = (LinearLayout) findViewById(R.id.layout_action_share);
        List<ShareActionItem> shareItems = buildShareActions();

        addActionItems(shareContainer, shareItems);

        LinearLayout otherContainer = (LinearLayout) findViewById(R.id.layout_action_other);
        List<ShareActionItem> otherItems = buildOtherActions();

        addActionItems(otherContainer, otherItems);
    }

    /**
     * One listener serves every row view and tells them apart only by the ShareActionItem tag.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            if (activity == null) {
                Logger2.error("onItemClick: mActivity must be a instance of Activity");
                return;
            }

            ShareActionItem item = (ShareActionItem) view.getTag();
            if (item == null) {
                return;
            }

            int actionId = item.getActionId();

            // These five IDs are the channel entries from buildShareActions.
            if (actionId == 2 || actionId == 3 || actionId == 8 || actionId == 1
                    || actionId == 4) {
                handleShareAction(actionId);
            } else if (actionId == 5) {
                menuHandler.reportItem(activity);
            } else if (actionId == 6) {
                onCopyClicked();
            } else if (actionId == 7) {
                menuHandler.deleteItem(activity);
            } else if (actionId == 9) {
                toggleCollection();
            }

            // Reached for every tagged item, including IDs with no branch, so any tap on an item
            // closes the dialog.
            dismiss();
        }
    };

    /**
     * An ID with no channel in resolveShareChannel does nothing, and the dialog is still
     * dismissed.
     */
    private void handleShareAction(int actionId) {
        ShareChannel channel = resolveShareChannel(actionId);
        if (channel != null) {
            menuHandler.shareTo(activity, channel);
        }
    }

    /**
     * The success toast is shown after the handler returns, whatever copyLink did.
     */
    private void onCopyClicked() {
        menuHandler.copyLink(activity);
        ToastManager.showResId(activity, R.string.copy_success);
    }

    /**
     * Asks for the opposite of the state read at setup; collected itself is not changed here,
     * since the dialog closes right after.
     */
    private void toggleCollection() {
        if (collected) {
            menuHandler.setCollected(activity, false);
        } else {
            menuHandler.setCollected(activity, true);
        }
    }

    /**
     * Inverse of the ID table in buildShareActions; any other ID gives null.
     */
    private ShareChannel resolveShareChannel(int actionId) {
        ShareChannel channel = null;
        if (actionId == 2) {
            channel = ShareChannel.MOMENTS;
        } else if (actionId == 3) {
            channel = ShareChannel.QQ;
        } else if (actionId == 1) {
            channel = ShareChannel.WECHAT;
        } else if (actionId == 4) {
            channel = ShareChannel.WEIBO;
        } else if (actionId == 8) {
            channel = ShareChannel.QZONE;
        }
        return channel;
    }

}
