/*
 * Fetches settings from the server at most once an hour and merges them into LocalSettingManager.
 * updateServerSettings throttles the request and starts a SettingFetchThread, which answers with
 * handler messages. handleMsg clears the in-progress flag. On success, applySettings drops
 * unregistered cached keys, writes the default then the app settings, and schedules a save. The
 * listener then receives the app settings object, or null on failure.
 */
package com.wellavio.android.module.settings;

import android.content.Context;
import android.os.Looper;
import android.os.Message;

import com.bytedance.common.utility.collection.WeakHandler;
import com.wellavio.android.auto.listener.SettingsListener;
import com.ss.android.socialbase.basenetwork.utils.NetworkUtils;

import java.util.Iterator;

import org.json.JSONObject;

public class ServerSettingManager implements WeakHandler.a_2 {
  private String tag = "ServerSettingManager";
  private WeakHandler handler = new WeakHandler(Looper.getMainLooper(), this);

  private SettingsListener listener;
  private final LocalSettingManager localSettingManager = LocalSettingManager.INSTANCE;

  private long lastUpdateTime = 0;
  private long lastRequestTime = 0;
  private boolean isUpdating = false;
  private boolean hasUpdated = false;
  private Context context;

  public void updateServerSettings(Context context, SettingsListener listener) {
    // 上次更新时间距离现在超过一小时 && 上次请求时间距今两分钟以上，则刷新设置
    long now = System.currentTimeMillis();
    // 正在更新
    if (isUpdating) return;
    // The listener and application context are stored even when this call does not fetch, so the
    // newest listener receives the next result.
    this.listener = listener;
    this.context = context.getApplicationContext();

    // Fetches only when three things hold: more than 3,600,000 ms (one hour) since the last
    // applied update, NetworkUtils.b returns true, and more than 120,000 ms since the last
    // request. With lastUpdateTime still 0, the first call passes the hour test. A failure leaves
    // lastUpdateTime unchanged, so retries are held back only by the two-minute gap.
    if (now - lastUpdateTime > 1000 * 60 * 60) {
      if (NetworkUtils.b(context)) {
        // 两分钟内未请求
        if (now - lastRequestTime > 1000 * 60 * 2) {
          lastRequestTime = now;
          // Set before the thread is created, so later calls return at once until handleMsg clears
          // it.
          isUpdating = true;
          SettingFetchThread thread = new SettingFetchThread(this.context, handler);
          b.a.a_2.a(tag).c("start update server setting");
          thread.e();
        }
      }
    }
  }

  @Override
  public void handleMsg(Message msg) {
    switch (msg.what) {
      case 0: // update settings weakhandler
        isUpdating = false;
        hasUpdated = true;
        // Only a SettingsPayload is applied; any other object still clears the flags but reaches
        // no listener.
        if (msg.obj instanceof SettingFetchThread.SettingsPayload) {
          onSettingsLoaded((SettingFetchThread.SettingsPayload) msg.obj);
        }
        break;
      case 1: // fetch error
        isUpdating = false;
        hasUpdated = true;
        notifyUpdateFailed();
        break;
    }
  }

  //  apply服务端数据到 缓存 localsettingmanager
  void applySettings(SettingFetchThread.SettingsPayload payload) {
    boolean needSave = false;
    // Recorded before anything is applied; this starts the one-hour wait.
    lastUpdateTime = System.currentTimeMillis();
    // 先清除 本地非保活setting
    localSettingManager.clearAntiLocalSettings();

    if (payload.defaultSettings != null) {
      if ( updateLocalSettings(payload.defaultSettings) )  {
        needSave = true;
      };
    }
    // App settings are written after the defaults, so a key present in both ends with the app
    // value.
    if (payload.appSettings != null) {
      if ( updateLocalSettings(payload.appSettings) ) {
        needSave = true;
      };
    }
    b.a.a_2.a(tag).c("update setting need save " + needSave);
    // save当前设置
    if (needSave) {
      LocalSettingManager.INSTANCE.saveAsync(context);
    }
  }

  /**
   * Returns true as soon as the object has one key. Whether a disk write really follows is decided
   * by mNeedSave, which setValue sets only on an actual change.
   */
  private boolean updateLocalSettings(JSONObject json) {
    boolean isChange = false;
    Iterator<String> iterator = json.keys();
    while (iterator.hasNext()) {
      String key = iterator.next();
      Object value = json.opt(key);
      localSettingManager.setValue(key, value);
      isChange = true;
    }
    b.a.a_2.a(tag).c("try update setting is change " + isChange);
    return isChange;
  }

  private void onSettingsLoaded(final SettingFetchThread.SettingsPayload payload) {
    applySettings(payload);
    if (listener != null) {
      // Runs after applySettings, so a listener reading LocalSettingManager sees the new values.
      // An absent app object reaches the listener as null, the same as a failure.
      listener.onSettingsUpdated(payload.appSettings);
    }
  }

  private void notifyUpdateFailed() {
    if (listener != null) {
      listener.onSettingsUpdated(null);
    }
  }

}
