/*
 * Forwards share-dialog requests to the PromotionManager singleton; showing is dropped when either
 * the publish result or the draft is null, while closing always forwards.
 */
package com.wellavio.android.module.promotion.service;

import android.content.Context;

import com.wellavio.android.model.PublishResult;
import com.wellavio.android.model.data.publish.PublishDraft;

/**
 * 展示价格星球弹窗，同时下载价格星球的 toast ，突出按钮的所需图片，和提示字段的所需图片
 */
public enum  PromotionDelegateService {
  INSTANCE;

  public void showShareDialog(Context context, PublishResult publishResult,
      PublishDraft publishDraft) {
    if (publishResult == null || publishDraft == null) {
      return;
    }
    PromotionManager.getInstance().prepareAndShow(context, publishResult, publishDraft);
  }

  public void closeShareDialog() {
    PromotionManager.getInstance().dismissShareDialog();
  }
}
