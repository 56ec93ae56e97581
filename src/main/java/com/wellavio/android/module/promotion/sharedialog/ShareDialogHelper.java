/*
 * Carries out the buttons of the promotion share dialog: sharing to a channel, closing, and saving
 * a report image. Each shareToChannel method stores the given dialog and calls shareByChannel with
 * a fixed channel, and the ShareListener handed to ShareHelper dismisses that stored dialog when a
 * share succeeds. saveReportImage reads the tip and QR data through PromotionManager, renders a
 * ShareReportView into a bitmap, and saves it through ImageSaver when storage permission is
 * already granted.
 */
package com.wellavio.android.module.promotion.sharedialog;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDialogFragment;
import android.text.TextUtils;
import android.view.Gravity;

import com.wellavio.android.common.callback.LogDataCache;
import com.wellavio.android.common.ui.ToastManager;
import com.wellavio.android.common.utils.image.ImageSaver;
import com.wellavio.android.model.PositionArea;
import com.wellavio.android.model.PriceImageQRCode;
import com.wellavio.android.model.PriceImageTip;
import com.wellavio.android.model.PublishResult;
import com.wellavio.android.model.ShareModel;
import com.wellavio.android.model.Topic;
import com.wellavio.android.model.data.publish.PublishDraft;
import com.wellavio.android.module.concurrent.MainThreadHelper;
import com.wellavio.android.module.promotion.image.PromotionImageUtils;
import com.wellavio.android.module.promotion.service.PromotionManager;
import com.wellavio.android.module.promotion.view.ShareReportView;
import com.wellavio.android.module.share.base.ShareHelper;
import com.wellavio.android.module.share.presenter.ShareResultCallback;
import com.wellavio.android.life.task.TaskManager;
import com.wellavio.android.moblog.LogDataWrapper;
import com.ss.android.share.sdk.channel.ShareChannel;

/**
 * 价格星球分享弹窗的分享逻辑
 */
public class ShareDialogHelper {

  /**
   * Dialog from the most recent shareToChannel call, read later by ShareListener; dismiss and
   * saveReportImage use their own dialog argument instead.
   */
  private AppCompatDialogFragment dialog;
  /**
   * One listener serves every share call, so a success closes whichever dialog was stored last.
   */
  private ShareListener shareListener = new ShareListener();

  /**
   * Only the dialog argument is read; the other parameters are unused.
   */
  public void dismiss(Context mContext, Activity mActivity, AppCompatDialogFragment dialog,
      PublishResult publishResult, PublishDraft mPublishDraft) {
    if (dialog != null) {
      dialog.dismiss();
    }
  }

  /**
   * Channels map as A to WECHAT, B to QQ, C to QZONE, D to WEIBO and E to MOMENTS; each stores the
   * dialog first so a successful share can close it.
   */
  public void shareToChannelA(Context mContext, Activity mActivity, AppCompatDialogFragment dialog,
      PublishResult publishResult, PublishDraft mPublishDraft) {
    this.dialog = dialog;
    shareByChannel(mActivity, ShareChannel.WECHAT, mPublishDraft, publishResult);
  }

  public void shareToChannelB(Context mContext, Activity mActivity, AppCompatDialogFragment dialog,
      PublishResult publishResult, PublishDraft mPublishDraft) {
    this.dialog = dialog;
    shareByChannel(mActivity, ShareChannel.QQ, mPublishDraft, publishResult);
  }

  public void shareToChannelC(Context mContext, Activity mActivity, AppCompatDialogFragment dialog,
      PublishResult publishResult, PublishDraft mPublishDraft) {
    this.dialog = dialog;
    shareByChannel(mActivity, ShareChannel.QZONE, mPublishDraft, publishResult);
  }

  public void shareToChannelD(Context mContext, Activity mActivity, AppCompatDialogFragment dialog,
      PublishResult publishResult, PublishDraft mPublishDraft) {
    this.dialog = dialog;
    shareByChannel(mActivity, ShareChannel.WEIBO, mPublishDraft, publishResult);
  }

  public void shareToChannelE(Context mContext, Activity mActivity, AppCompatDialogFragment dialog,
      PublishResult publishResult, PublishDraft mPublishDraft) {
    this.dialog = dialog;
    shareByChannel(mActivity, ShareChannel.MOMENTS, mPublishDraft, publishResult);
  }

  /**
   * A missing QR code, QR area or corner, tip, tip area or corner, user name or tip text, an empty
   * local image path, or a null rendered bitmap each ends with a "save failed" toast and nothing
   * saved.
   */
  public void saveReportImage(Context mContext, Activity mActivity,
      AppCompatDialogFragment dialog, PublishResult publishResult, PublishDraft mPublishDraft) {
    //显示隐藏布局View，目的是保存到图片，然后截图
    ShareReportView shareReportView = new ShareReportView(mContext);

    //--走服务--
    PriceImageQRCode qrCode = PromotionManager.getInstance().getQrCodeFromImage(publishResult);
    if (qrCode == null) {
      ToastManager.showCentered(mActivity, "保存失败");
      return;
    }

    PositionArea qrCodeArea = qrCode.getArea();

    if (qrCodeArea == null) {
      ToastManager.showCentered(mActivity, "保存失败");
      return;
    }

    Point qrCodeLeftTopPoint = qrCodeArea.getLeft_top();
    Point qrCodeRightBottomPoint = qrCodeArea.getRight_bottom();

    if (qrCodeLeftTopPoint == null || qrCodeRightBottomPoint == null) {
      ToastManager.showCentered(mActivity, "保存失败");
      return;
    }

    //--走服务--
    PriceImageTip priceImageTip = PromotionManager.getInstance().getTipFromImage(publishResult);
    if (priceImageTip == null) {
      ToastManager.showCentered(mActivity, "保存失败");
      return;
    }

    PositionArea tipArea = priceImageTip.getArea();
    if (tipArea == null) {
      ToastManager.showCentered(mActivity, "保存失败");
      return;
    }

    Point tipLeftTopPoint = tipArea.getLeft_top();
    Point tipRightBottomPoint = tipArea.getRight_bottom();

    if (tipLeftTopPoint == null || tipRightBottomPoint == null) {
      ToastManager.showCentered(mActivity, "保存失败");
      return;
    }

    String userName = priceImageTip.getUser_name();
    String msg = priceImageTip.getTip();

    if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(msg)) {
      ToastManager.showCentered(mActivity, "保存失败");
      return;
    }

    //--走服务--
    String tipUrl = PromotionManager.getDownloadImageUrl(publishResult);
    String qrCodeUrl = qrCode != null ? qrCode.getUrl() : "";

    // The tip and QR files are found by the same keys PromotionManager uses when storing them, so
    // both paths come from that earlier download and QR generation.
    String tipKey = PromotionImageUtils.getFileName(tipUrl);
    String qrKey = PromotionImageUtils.getFileName(qrCodeUrl);

    String tipPath = PromotionImageUtils.getImagePath(mContext, tipKey);
    String qrPath = PromotionImageUtils.getImagePath(mContext, qrKey);

    if (TextUtils.isEmpty(tipPath) || TextUtils.isEmpty(qrPath)) {
      ToastManager.showCentered(mActivity, "保存失败");
      return;
    }

    // The view is laid out from the server's QR and tip corner points together with the user name
    // and tip text before being rendered to a bitmap.
    shareReportView.setup(tipPath, qrPath, qrCodeLeftTopPoint, qrCodeRightBottomPoint,
        tipLeftTopPoint, tipRightBottomPoint,
        userName, msg);

    Bitmap bitmap = PromotionImageUtils.createViewBitmap(shareReportView);

    if (bitmap == null) {
      ToastManager.showCentered(mActivity, "保存失败");
      return;
    }

    // Without the permission this call only requests it, with request code 0, and returns; the
    // bitmap is saved only when permission was already granted.
    if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        != PackageManager.PERMISSION_GRANTED) {
      ActivityCompat.requestPermissions(mActivity,
          new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
    } else {
      saveBitmapToGallery(mContext, dialog, bitmap, mPublishDraft);
    }
  }

  /**
   * Saves inside a TaskManager task, and both callbacks switch to the main thread before touching
   * the UI; success closes the dialog argument and shows the saved path, while an error only shows
   * its message and leaves the dialog open.
   */
  private void saveBitmapToGallery(Context mContext, AppCompatDialogFragment dialog,
      Bitmap bitmap, PublishDraft mPublishDraft) {
    TaskManager.getInstance().execute(() -> {
      ImageSaver.INSTANCE.saveBitmap(mContext, bitmap, new ImageSaver.SaveCallback() {
        @Override
        public void onSaved(String path) {
          MainThreadHelper.runOnMainThread(() -> {
            if (dialog != null) {
              dialog.dismiss();
            }
            ToastManager.showCenteredWithIcon(mContext, "图片已保存至" + path,
                Gravity.BOTTOM);
          });
        }

        @Override
        public void onError(String error) {
          MainThreadHelper.runOnMainThread(
              () -> ToastManager.showCenteredWithIcon(mContext, error, Gravity.BOTTOM));
        }
      });
    });
  }

  /**
   * A null draft, result or share model ends with a "share failed" toast. A draft with a topic id
   * gives a topic of its id and title, with an empty third field; one without shares with none.
   */
  private void shareByChannel(Activity activity, ShareChannel channel, PublishDraft publishDraft,
      PublishResult publishResult) {
    if (publishDraft == null || publishResult == null) {
      ToastManager.showCentered(activity, "分享失败");
      return;
    }
    LogDataWrapper logDataWrapper = publishDraft.getLogDataWrapper();
    Long topicId = publishDraft.getTopicId();
    String topicName = publishDraft.getTopicTitle();
    String enterFrom = LogDataCache.getChannel();

    ShareModel shareModel = publishResult.getShare();
    if (shareModel == null) {
      ToastManager.showCentered(activity, "分享失败");
      return;
    }

    Topic topic = topicId == null ? null : new Topic(topicId, topicName, "");

    // The result goes to shareListener, which dismisses the stored dialog only on success; a
    // failed share leaves it open.
    ShareHelper
        .shareWithAuthor(activity,
            shareModel,
            channel,
            logDataWrapper,
            publishDraft.getItemId(),
            1,
            null,
            topic,
            shareListener,
            enterFrom);
  }

  /**
   * An inner, non-static class so it reads the enclosing helper's dialog field when the result
   * arrives, not when the share starts.
   */
  public class ShareListener implements ShareResultCallback {

    @Override
    public void onResult(boolean success) {
      if (success) {
        if (dialog != null) {
          dialog.dismiss();
        }
      }
    }
  }

}
