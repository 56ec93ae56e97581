/*
 * Reacts to a finished server settings refresh and ignores a null result. Otherwise it rereads
 * stored settings through SettingService, which ServerSettingManager has already updated. From
 * them it configures the red badge object and the UploadConfig publish limits and hints. At most
 * once, it then starts a background thread that runs initRedBadgeAndAppLog. The settings argument
 * itself is only tested for null.
 */
package com.wellavio.android.module.settings;

import android.content.Context;

import com.bytedance.common.utility.StringUtils;
import com.wellavio.android.auto.listener.SettingsListener;
import com.wellavio.android.common.AppContext;
import com.wellavio.android.common.settings.SettingsKeys;
import com.wellavio.android.common.monitor.EventTracker;
import com.wellavio.android.model.upload.UploadConfig;
import com.ss.android.common.applog.AppLog;
import com.ss.android.socialbase.basenetwork.utils.NetworkUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class SettingsUpdateListener implements SettingsListener {
  /**
   * Static, so the once-only thread start is shared by every listener instance; it is set inside
   * that thread after initRedBadgeAndAppLog returns.
   */
  private static final AtomicBoolean isRequesting = new AtomicBoolean(false);
  public SettingsUpdateListener() {}

  @Override
  public void onSettingsUpdated(JSONObject settings) {
    if (settings == null) {
      return;
    }
    b.a.a_2.a("UpdateListener").c("on server setting update");
    com.ss.android.newmedia.redbadge.b.a_2 redBadger = com.ss.android.newmedia.redbadge.b.a_2.a(AppContext.getContext());
    try {
      JSONObject jsonObject = SettingService.INSTANCE.getValue(SettingsKeys.redBadgeSettings, new JSONObject());
      // A missing strategy object makes toString throw, and the empty catch skips the remaining
      // red badge calls.
      redBadger.a(jsonObject.optJSONObject(SettingsKeys.redBadgeStrategy).toString());
      redBadger.a(jsonObject.optInt(SettingsKeys.redBadgeEnabled, SettingsKeys.redBadgeEnabledDefault) > 0);
      redBadger.b(true);
    } catch (Exception e) {
    }

    // Each field falls back to its own default when absent. With no
    // publish_recommend_topic_interval the interval is 5, and with no publish_image_max_radio the
    // ratio is -1.0.
    JSONObject publishSettings = SettingService.INSTANCE.getValue(SettingsKeys.publishSettings, SettingsKeys.publishSettingsDefault);
    if (publishSettings != null) {
      UploadConfig.setImageMaxLength(publishSettings.optInt("publish_image_maximum_length", 0));
      UploadConfig.setImageMaxRadio(publishSettings.optDouble("publish_image_max_radio", -1.0d));
      UploadConfig.setImageMinLength(publishSettings.optInt("publish_image_minimum_length", 0));
      UploadConfig.PUBLISH_POI_SWITCH = publishSettings.optBoolean("publish_poi_switch", true);
      UploadConfig.setPublishRecommendTopicInterval(publishSettings.optInt("publish_recommend_topic_interval", 5));
      UploadConfig.setPublishContentVideoHintGeneral(publishSettings.optString("publish_content_video_hint_general", ""));
      UploadConfig.setPublishContentVideoHintNianzhong(publishSettings.optString("publish_content_video_hint_nianzhong", ""));
      UploadConfig.setPublishContentImageHintGeneral(publishSettings.optString("publish_content_image_hint_general", ""));
      UploadConfig.setPublishContentImageHintNianzhong(publishSettings.optString("publish_content_image_hint_nianzhong", ""));
    }

    // Starts the thread only while the flag is false and AppLog.l() returns a non-empty string.
    // Once the thread has set the flag, later updates skip this step.
    if (!isRequesting.get() && !StringUtils.isEmpty(AppLog.l())) {
      new Thread(new Runnable() {
        public void run() {
          initRedBadgeAndAppLog(AppContext.getContext());
          isRequesting.set(true);
        }
      }).start();
    }
  }

  private void initRedBadgeAndAppLog(Context context) {
    // Passes com.bytedance.frameworks.baselib.a.d.a an object whose a(Context) returns
    // NetworkUtils.b for the context it receives, then initialises EventTracker with this context.
    com.bytedance.frameworks.baselib.a.d.a(new com.bytedance.frameworks.baselib.a.d.b_2() {
      @Override
      public boolean a(Context context) {
        return NetworkUtils.b(context);
      }
    });
    EventTracker.init(context);
  }

}
