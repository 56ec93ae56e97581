/*
 * Dialog shown after publishing that offers share buttons and a finish button. onCreate sets the
 * layout and width, and setupButtons shows or hides each button from ShareSettings and binds one
 * shared click listener. A share button calls shareTo, which passes the publish result, log data,
 * ids and topic to ShareHelper.shareWithAuthor and dismisses the dialog. The PublishCallback hears
 * onFinish from the finish button or a cancel, and onShare after each share button.
 */
package com.wellavio.android.module.share.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.bytedance.common.utility.k;
import com.wellavio.android.auto.publish.PublishCallback;
import com.wellavio.android.moblog.LogDataWrapper;
import com.wellavio.android.model.PublishResult;
import com.wellavio.android.model.Topic;
import com.wellavio.android.module.share.R;
import com.wellavio.android.module.share.base.ShareHelper;
import com.wellavio.android.module.share.settings.ShareSettings;
import com.ss.android.share.sdk.channel.ShareChannel;

public class ShareDialog extends Dialog {
    private Activity activity;

    private PublishResult publishResult;

    /**
     * Optional; every use is null-checked, so a null listener just means no callbacks.
     */
    private PublishCallback dismissListener;

    private LogDataWrapper logData;
    private Topic topic;
    private int sourceType;
    private Long publishId;
    /**
     * A single listener serves all buttons and branches on the view id; any id not listed is
     * ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.publish_finish) {
                // Calling dismiss directly does not fire the cancel listener, so onFinish is
                // reported only once here.
                ShareDialog.this.dismiss();
                if (ShareDialog.this.dismissListener != null) {
                    ShareDialog.this.dismissListener.onFinish();
                }
            } else if (id == R.id.share_wechat) {
                // onShare is
                // reported after shareTo whatever the outcome, and the dialog has already been
                // dismissed by then.
                ShareDialog.this.shareTo(ShareChannel.WECHAT);
                if (ShareDialog.this.dismissListener != null) {
                    ShareDialog.this.dismissListener.onShare();
                }
            } else if (id == R.id.share_moments) {
                ShareDialog.this.shareTo(ShareChannel.MOMENTS);
                if (ShareDialog.this.dismissListener != null) {
                    ShareDialog.this.dismissListener.onShare();
                }
            } else if (id == R.id.share_weibo) {
                ShareDialog.this.shareTo(ShareChannel.WEIBO);
                if (ShareDialog.this.dismissListener != null) {
                    ShareDialog.this.dismissListener.onShare();
                }
            } else if (id == R.id.share_qq) {
                ShareDialog.this.shareTo(ShareChannel.QQ);
                if (ShareDialog.this.dismissListener != null) {
                    ShareDialog.this.dismissListener.onShare();
                }
            } else if (id == R.id.share_qzone) {
                ShareDialog.this.shareTo(ShareChannel.QZONE);
                if (ShareDialog.this.dismissListener != null) {
                    ShareDialog.this.dismissListener.onShare();
                }
            }

        }
    };

    /**
     * sourceType, publishId, topic and logData are held only to be forwarded to ShareHelper in
     * shareTo.
     */
    public ShareDialog(Activity activity, PublishResult publishResult, Topic topic, int sourceType, Long publishId, LogDataWrapper logData, PublishCallback dismissListener) {
        super(activity);
        this.activity = activity;
        this.publishResult = publishResult;
        this.logData = logData;
        this.topic = topic;
        this.sourceType = sourceType;
        this.publishId = publishId;
        this.dismissListener = dismissListener;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share_publish);
        Window window = this.getWindow();
        if (window != null) {
            float density = this.activity.getResources().getDisplayMetrics().density;
            float screenWidth = k.a(this.activity);
            float screenWidthDp = screenWidth / density;
            // The width is changed only when the value from k.a divided by density exceeds 320.
            // With 1080 at density 3 the result is 360 and passes; 900 at density 3 gives 300 and
            // keeps the default width.
            if ((int) screenWidthDp > 320) {
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = (int) (screenWidth - k.b(this.activity, 50.0F));
                window.setAttributes(lp);
            }

            window.setBackgroundDrawableResource(android.R.color.transparent);
        }

        this.setupButtons();
        // A back press or outside-touch cancel reports onFinish as the finish button does, with no
        // dismiss call here because cancelling already closes the dialog.
        this.setOnCancelListener(new OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                if (ShareDialog.this.dismissListener != null) {
                    ShareDialog.this.dismissListener.onFinish();
                }

            }
        });
    }

    private void setViewVisible(View view, boolean isVisible) {
        if (view != null) {
            view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    private void setupButtons() {
        // The container and its title hang on the same entrance flag and hide together, while each
        // channel button below has its own flag.
        setViewVisible(this.findViewById(R.id.share_layout), ShareSettings.getInstance().isEntranceEnabled());
        setViewVisible(this.findViewById(R.id.share_title), ShareSettings.getInstance().isEntranceEnabled());
        this.setViewVisible(this.findViewById(R.id.share_wechat), ShareSettings.getInstance().isWechatEnabled());
        this.setViewVisible(this.findViewById(R.id.share_moments), ShareSettings.getInstance().isMomentsEnabled());
        this.setViewVisible(this.findViewById(R.id.share_qzone), ShareSettings.getInstance().isQzoneEnabled());
        this.setViewVisible(this.findViewById(R.id.share_qq), ShareSettings.getInstance().isQqEnabled());
        this.setViewVisible(this.findViewById(R.id.share_weibo), ShareSettings.getInstance().isWeiboEnabled());
        // Each of these ids must exist in the layout, because the findViewById results are used
        // without a null check; hidden buttons still get the listener but cannot be clicked while
        // GONE.
        this.findViewById(R.id.publish_finish).setOnClickListener(this.clickListener);
        this.findViewById(R.id.share_wechat).setOnClickListener(this.clickListener);
        this.findViewById(R.id.share_moments).setOnClickListener(this.clickListener);
        this.findViewById(R.id.share_qq).setOnClickListener(this.clickListener);
        this.findViewById(R.id.share_qzone).setOnClickListener(this.clickListener);
        this.findViewById(R.id.share_weibo).setOnClickListener(this.clickListener);
    }

    private void shareTo(ShareChannel channel) {
        // Without an activity or publish result nothing is shared, yet the dialog is still
        // dismissed and the click handler still reports onShare.
        if (this.activity != null && this.publishResult != null) {
            ShareHelper.shareWithAuthor(this.activity, this.publishResult.getShare(), channel, this.logData, this.publishResult.getId(), this.sourceType, this.publishId, this.topic, null, null);
        }

        this.dismiss();
    }
}
