/*
 * Shows the promotion share dialog only once three images are on local storage: a toast image and
 * a tip image downloaded from URLs in the publish result, and a QR code bitmap drawn from a URL in
 * the same result. prepareAndShow checks which files already exist and shows the dialog at once if
 * all three do. Otherwise it starts a download or QR generation for each missing one. Each
 * finished piece calls markImageReady, which sets one of three flags and opens the dialog once all
 * are set. The flags and the dialog field are written on the main thread through mainHandler, and
 * dismissShareDialog clears both so the next request starts fresh.
 */
package com.wellavio.android.module.promotion.service;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDialogFragment;
import android.text.TextUtils;

import com.wellavio.android.common.ActivityStackHelper;
import com.wellavio.android.life.task.TaskManager;
import com.wellavio.android.model.Image;
import com.wellavio.android.model.ImageUrl;
import com.wellavio.android.model.PositionArea;
import com.wellavio.android.model.PriceImage;
import com.wellavio.android.model.PriceImageInfoData;
import com.wellavio.android.model.PriceImageQRCode;
import com.wellavio.android.model.PriceImageTip;
import com.wellavio.android.model.PriceShare;
import com.wellavio.android.model.PriceToast;
import com.wellavio.android.model.PublishResult;
import com.wellavio.android.model.data.publish.PublishDraft;
import com.wellavio.android.module.promotion.image.PromotionImageUtils;
import com.wellavio.android.module.promotion.view.ShareDialogFragment;
import com.ss.android.socialbase.downloader.c.d;
import com.ss.android.socialbase.downloader.downloader.e;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.f.b_2;

import java.util.List;

/**
 * 一个 Service ，封装了价格星球分享弹窗的一些工具类方法，用于提取图片数据，用户信息，二维码信息进行展示
 */
public class PromotionManager {

  /**
   * Created lazily through double-checked locking in getInstance; volatile so another thread
   * cannot see a partly built instance.
   */
  private volatile static PromotionManager instance;

  /**
   * The dialog last shown, or null; set in showDialog, cleared only by dismissShareDialog, and
   * checked so a second dialog is not opened while one is visible.
   */
  private AppCompatDialogFragment dialog;
  private Handler mainHandler = new Handler(Looper.getMainLooper());
  /**
   * Readiness of the toast, tip and QR images in that order; true means the file is in the image
   * directory, and all three true leads to showDialog.
   */
  private volatile boolean toastImageReady;
  private volatile boolean downloadImageReady;
  private volatile boolean qrCodeReady;

  public static PromotionManager getInstance() {
    if (instance == null) {
      synchronized (PromotionManager.class) {
        if (instance == null) {
          instance = new PromotionManager();
        }
      }
    }
    return instance;
  }

  public void prepareAndShow(final Context context, final PublishResult result,
      final PublishDraft draft) {
    // Posted to the main thread so the visibility check reads the dialog field on the thread that
    // writes it; a visible dialog makes the whole request a no-op.
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        if (dialog == null || !dialog.isVisible()) {
          TaskManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
              // A missing toast, image block or QR entry yields an empty or null URL here; the key
              // derived from it is passed on, the helpers below skip empty keys, and that flag
              // then stays false so this request never shows the dialog.
              String toastImageUrl = PromotionManager.getToastImageUrl(result);
              String downloadImageUrl = PromotionManager.getDownloadImageUrl(result);
              PriceImageQRCode qrCode = PromotionManager.getQrCodeFromImage(result);
              String qrCodeImageUrl = qrCode != null ? qrCode.getUrl() : null;

               final String toastImageKey = PromotionImageUtils.getFileName(toastImageUrl);
               final String downloadImageKey = PromotionImageUtils.getFileName(downloadImageUrl);
               final String qrCodeKey = PromotionImageUtils.getFileName(qrCodeImageUrl);

              final boolean toastImageExists = PromotionImageUtils.imageExists(context, toastImageKey);
              final boolean downloadImageExists = PromotionImageUtils.imageExists(context, downloadImageKey);
              final boolean qrCodeExists = PromotionImageUtils.imageExists(context, qrCodeKey);

              // Seeding the flags is posted before any download or QR work starts, so on the main
              // queue it runs ahead of every markImageReady post from this request and cannot
              // overwrite a flag set by a finished piece.
              mainHandler.post(new Runnable() {
                @Override
                public void run() {
                  toastImageReady = toastImageExists;
                  downloadImageReady = downloadImageExists;
                  qrCodeReady = qrCodeExists;
                }
              });
              // Example: toast and QR files present but tip missing gives true, false, true, so
              // only downloadTipImage runs; when it reports type 2, markImageReady finds all three
              // flags set and shows the dialog.
              if (toastImageExists & downloadImageExists & qrCodeExists) {
                mainHandler.post(new Runnable() {
                  @Override
                  public void run() {
                    // Only the toast image path reaches the dialog; the tip and QR files merely
                    // have to exist.
                    String imagePath = PromotionImageUtils.getImageDir(context) + "/" +
                        toastImageKey;
                    showDialog(context, imagePath, result, draft);
                  }
                });
              } else {
                if (!toastImageExists) {
                  downloadToastImage(context, result, draft, toastImageKey);
                }
                if (!downloadImageExists) {
                  downloadTipImage(context, result, draft, downloadImageKey);
                }
                if (!qrCodeExists) {
                  saveQrCode(context, result, draft, qrCodeKey);
                }
              }
            }
          });
        }
      }
    });
  }

  /**
   * Posted to the main thread so it runs after earlier queued flag updates; after the reset a
   * single late completion sets just one flag and cannot reopen the dialog.
   */
  public void dismissShareDialog() {
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        if (dialog != null) {
          dialog.dismiss();
          dialog = null;
        }
        resetFlags();
      }
    });
  }

  private void resetFlags() {
    toastImageReady = false;
    downloadImageReady = false;
    qrCodeReady = false;
  }

  /**
   * Returns without showing when the top activity is not an AppCompatActivity, the path is empty,
   * the toast data is missing, or any of gap, width, center x or center y is zero; a missing
   * button center counts as zero.
   */
  private void showDialog(Context context, String imagePath,
      PublishResult publishResult, PublishDraft publishDraft) {
    Activity topActivity = ActivityStackHelper.getTopActivity();
    if (topActivity == null || !(topActivity instanceof AppCompatActivity)) {
      return;
    }
    FragmentManager fragmentManager = ((AppCompatActivity) topActivity).getSupportFragmentManager();
    if (fragmentManager == null) {
      return;
    }

    if (TextUtils.isEmpty(imagePath)) {
      return;
    }

    PriceToast priceToast = getToast(publishResult);
    if (priceToast == null) {
      return;
    }
    long buttonGap = priceToast.getButton_gap();
    long buttonWidth = priceToast.getButton_width();
    Point buttonCenter = priceToast.getButton_center();

    int centerX = 0, centerY = 0;
    if (buttonCenter != null) {
      centerX = buttonCenter.x;
      centerY = buttonCenter.y;
    }

    if (buttonGap == 0 || buttonWidth == 0 || centerX == 0 || centerY == 0) {
      return;
    }

    // Rechecked here because both the all-present path in prepareAndShow and markImageReady lead
    // to this method.
    if (dialog != null && dialog.isVisible()) {
      return;
    }

    // The long gap and width are narrowed to int, and the same gap value fills three separate
    // constructor parameters.
    dialog = new ShareDialogFragment(context, imagePath,
        (int) buttonGap, (int) buttonGap, (int) buttonGap, (int) buttonWidth,
        centerX, centerY, publishResult, publishDraft);
    dialog.show(fragmentManager, ShareDialogFragment.class.getName());
  }

  /**
   * Type 1 marks the toast image, 2 the tip image and 3 the QR image; any other value changes no
   * flag. Running on the main thread keeps updates from download callbacks and QR generation from
   * interleaving.
   */
  private void markImageReady(final Context context, final int type,
      final PublishResult result, final PublishDraft draft) {
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        // Once all three flags are set, later calls return here at once, so a repeated completion
        // does not call showDialog again.
        if (toastImageReady && downloadImageReady
            && qrCodeReady) {
          return;
        }
        switch (type) {
          case 1:
            toastImageReady = true;
            break;
          case 2:
            downloadImageReady = true;
            break;
          case 3:
            qrCodeReady = true;
            break;
          default:
            break;
        }
        if (toastImageReady && downloadImageReady && qrCodeReady) {
          // The toast key is recomputed from the result because only the type, not the key, is
          // passed into this method.
          String toastImageKey = PromotionImageUtils.getFileName(
              PromotionManager.getToastImageUrl(result));
          if (TextUtils.isEmpty(toastImageKey)) {
            return;
          }
          String imagePath = PromotionImageUtils.getImageDir(context) + "/" +
              toastImageKey;
          showDialog(context, imagePath, result, draft);
        }
      }
    });
  }

  /**
   * Skips the download, leaving the toast flag false, when the URL, key or image directory is
   * empty; otherwise the file is saved under the key name in the image directory and reported as
   * type 1.
   */
  private void downloadToastImage(Context context, PublishResult publishResult,
      PublishDraft publishDraft, String toastImageKey) {
    String toastImageUrl = PromotionManager
        .getToastImageUrl(publishResult);
    if (TextUtils.isEmpty(toastImageUrl)) {
      return;
    }
    if (TextUtils.isEmpty(toastImageKey)) {
      return;
    }
    String toastSavePath = PromotionImageUtils.getImageDir(context);
    if (TextUtils.isEmpty(toastSavePath)) {
      return;
    }
    downloadFile(context, toastImageUrl, toastSavePath,
        toastImageKey, 1, publishResult, publishDraft);
  }

  /**
   * Same checks as downloadToastImage, for the URL from the price-share download_image, reported
   * as type 2.
   */
  private void downloadTipImage(Context context, PublishResult publishResult,
      PublishDraft publishDraft, String tipImageKey) {
    String tipImageUrl = PromotionManager
        .getDownloadImageUrl(publishResult);
    if (TextUtils.isEmpty(tipImageUrl)) {
      return;
    }
    if (TextUtils.isEmpty(tipImageKey)) {
      return;
    }
    String downloadSavePath = PromotionImageUtils.getImageDir(context);
    if (TextUtils.isEmpty(downloadSavePath)) {
      return;
    }
    downloadFile(context, tipImageUrl, downloadSavePath,
        tipImageKey, 2, publishResult, publishDraft);
  }

  /**
   * Passes the URL, file name, save directory and the value 3 into the builder chain ending in
   * j(). In the listener only e has a body and reports this type to markImageReady; every other
   * callback, including the one given a BaseException, does nothing, so the flag for this type
   * stays false unless e is called.
   */
  private void downloadFile(final Context context, String imageUrl,
      String savePath, String tmpFileName, final int type,
      final PublishResult result, final PublishDraft draft) {
    if (TextUtils.isEmpty(imageUrl) || TextUtils.isEmpty(savePath)) {
      return;
    }
    e.b(context).b(imageUrl).a(tmpFileName)
        .c(savePath).a(3).a(new d() {
      @Override
      public void a(b_2 info) {

      }

      @Override
      public void e(b_2 info) {
        markImageReady(context, type, result, draft);
      }

      @Override
      public void b(b_2 info) {

      }

      @Override
      public void c(b_2 info) {

      }

      @Override
      public void f(b_2 info) {

      }

      @Override
      public void g(b_2 info) {

      }

      @Override
      public void h(b_2 info) {

      }

      @Override
      public void d(b_2 info) {

      }

      @Override
      public void a(b_2 info, BaseException e) {

      }
    }).j();
  }

  /**
   * Checks the QR URL, key and image directory, then draws the QR bitmap locally instead of
   * downloading a file; the directory is only checked here, since saving goes by key.
   */
  private void saveQrCode(final Context context, final PublishResult result,
      final PublishDraft draft, String qrCodeKey) {
    PriceImageQRCode qrCode = PromotionManager.getQrCodeFromImage(result);
    String qrCodeImageUrl = qrCode != null ? qrCode.getUrl() : null;
    if (TextUtils.isEmpty(qrCodeImageUrl)) {
      return;
    }
    if (TextUtils.isEmpty(qrCodeKey)) {
      return;
    }
    String saveImageDir = PromotionImageUtils.getImageDir(context);
    if (TextUtils.isEmpty(saveImageDir)) {
      return;
    }
    generateQrCodeImage(context, qrCode, qrCodeImageUrl, result, draft, qrCodeKey);
  }

  private void generateQrCodeImage(final Context context, final PriceImageQRCode qrCode,
      String qrCodeImageUrl, final PublishResult result, final PublishDraft draft,
      String qrCodeKey) {
    // The bitmap size comes from the QR area in the result: for left_top (100, 100) and
    // right_bottom (300, 340) it is 200 wide and 240 high.
    PositionArea area = qrCode.getArea();
    if (area == null) {
      return;
    }
    Point topLeftPoint = area.getLeft_top();
    Point bottomRightPoint = area.getRight_bottom();
    if (topLeftPoint == null || bottomRightPoint == null) {
      return;
    }
    int widthInt = bottomRightPoint.x - topLeftPoint.x;
    int heightInt = bottomRightPoint.y - topLeftPoint.y;
    Bitmap qrCodeBitmap = PromotionImageUtils.createQrCodeBitmap(qrCodeImageUrl, widthInt,
        heightInt);
    // A null bitmap leaves the QR flag false, so this request does not show the dialog; the save
    // runs where this method is called, and only the flag update is posted to the main thread.
    if (qrCodeBitmap != null) {
      PromotionImageUtils.saveBitmap(context, qrCodeBitmap, qrCodeKey);
      markImageReady(context, 3, result, draft);
    }
  }

  /**
   * Returns the first non-empty URL of the toast image, or an empty string when the result, price
   * share, toast, image or URL list is missing.
   */
  public static String getToastImageUrl(PublishResult publishResult) {
    String url = "";
    PriceToast priceToast = getToast(publishResult);
    Image image  = priceToast != null ? priceToast.getImage() : null;
    url = getFirstImageUrl(image);
    return url;
  }

  /**
   * Null-tolerant lookup of the price-share toast, which supplies both the toast image and the
   * button geometry read in showDialog.
   */
  private static PriceToast getToast(PublishResult publishResult) {
    PriceShare priceShare = publishResult != null ? publishResult.getPrice_share() : null;
    PriceToast toast = priceShare != null ? priceShare.getToast() : null;
    return toast;
  }

  /**
   * Null-tolerant lookup of download_image, the source of the tip image URL and of the extra data
   * holding the tip and QR entries.
   */
  private static PriceImage getPriceImage(PublishResult publishResult) {
    PriceShare priceShare = publishResult != null ? publishResult.getPrice_share() : null;
    PriceImage image = priceShare != null ? priceShare.getDownload_image() : null;
    return image;
  }

  public static String getDownloadImageUrl(PublishResult publishResult) {
    String url = "";
    PriceImage priceImage = getPriceImage(publishResult);
    Image image  = priceImage != null ? priceImage.getImage() : null;
    url = getFirstImageUrl(image);
    return url;
  }

  /**
   * Returns the tip of the first extra-data entry of type 1 that has one, skipping type-1 entries
   * whose tip is null; null when the list is missing, empty or has no such entry.
   */
  public static PriceImageTip getTipFromImage(PublishResult publishResult) {
    PriceImage priceImage = getPriceImage(publishResult);
    List<PriceImageInfoData> list = priceImage != null ? priceImage.getExtra_data() : null;
    if (list == null || list.size() == 0) {
      return null;
    }
    for (PriceImageInfoData data : list) {
      if (data.getData_type() == 1) {
        PriceImageTip tip = data.getTip();
        if (tip != null) {
          return tip;
        }
      }
    }
    return null;
  }

  /**
   * Same search as getTipFromImage, for entries of type 2 and their QR code.
   */
  public static PriceImageQRCode getQrCodeFromImage(PublishResult publishResult) {
    PriceImage priceImage = getPriceImage(publishResult);
    List<PriceImageInfoData> list = priceImage != null ? priceImage.getExtra_data() : null;
    if (list == null || list.size() == 0) {
      return null;
    }
    for (PriceImageInfoData data : list) {
      if (data.getData_type() == 2) {
        PriceImageQRCode qrCode = data.getQr_code();
        if (qrCode != null) {
          return qrCode;
        }
      }
    }
    return null;
  }

  /**
   * Example: a URL list holding an empty entry and then "b.png" returns "b.png"; a null image, a
   * null list or a list with only empty URLs returns an empty string.
   */
  private static String getFirstImageUrl(Image image) {
    List<ImageUrl> urlList = image != null ? image.getUrl_list() : null;
    String url = "";
    if (urlList != null) {
      for (ImageUrl imageUrl : urlList) {
        String temp = imageUrl.getUrl();
        if (!TextUtils.isEmpty(temp)) {
          url = temp;
          break;
        }
      }
    }
    return url;
  }
}
