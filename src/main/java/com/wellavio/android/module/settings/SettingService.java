/*
 * Single entry point for settings, wrapping LocalSettingManager for reads and writes and
 * ServerSettingManager for server refreshes. init must run first, because it supplies the context
 * the load methods use. initSettingKeyValues registers the key sets from annotations on
 * SettingsKeys and loads the necessary settings at once. It loads the cache in a background task,
 * and may initialise ServerSettingHelper. Besides settings, it forwards to activities, update
 * state and the fragment type check.
 */
package com.wellavio.android.module.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wellavio.android.auto.listener.SettingsListener;
import com.wellavio.android.auto.listener.OnVersionRefreshListener;
import com.wellavio.android.common.AppContext;
import com.wellavio.android.common.settings.CachedSetting;
import com.wellavio.android.common.settings.PersistedSetting;
import com.wellavio.android.common.settings.SettingsKeys;
import com.wellavio.android.common.utils.task.TaskManager;
import com.wellavio.android.module.settings.collection.CollectionFragment;
import com.wellavio.android.module.settings.ui.DebugActivity;
import com.wellavio.android.module.settings.ui.SettingActivity;
import com.wellavio.android.module.settings.update.UpdateConsts;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.List;

public enum SettingService {
  INSTANCE;
  private String TAG = "SettingService";
  private final ServerSettingManager mSettingManager = new ServerSettingManager();
  private final LocalSettingManager mLocalSettingManager = LocalSettingManager.INSTANCE;
  private Context mContext;
  /**
   * Set by init; setValue, tryUpdateServerSettings and trySaveSetting do nothing until then, while
   * getValue works regardless.
   */
  private boolean mInited = false;

  public void init(Context context) {
    mContext = context;
    mInited = true;
  }

  public void initSettingKeyValues() {
    // 使用反射的方法 插入需要持久化的key
    Field[] fields = SettingsKeys.class.getFields();
    if (fields != null && fields.length > 0) {
      for (Field field : fields) {
        Annotation[] annotations = field.getAnnotations();
        if (annotations != null && annotations.length > 0) {
          for (Annotation annotation : annotations) {
            if (annotation instanceof PersistedSetting) {
              try {
                // The argument to get is ignored for a static field. A non-static field or a
                // non-String value throws, is printed, and that key is skipped.
                addNecessarySettingKey((String) field.get(field));
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
            if (annotation instanceof CachedSetting) {
              try {
                addLocalSettingKey((String) field.get(field));
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
          }
        }
      }
    }

    // fetch SP清单 必须字段
    loadNecessarySettings();

    // The same task writes lastLaunchTime after loading, because setValue ignores writes while the
    // cache is null. applyLoadedSettings also needs the loaded values. Necessary keys are readable
    // before this task ends, since they were loaded synchronously above.
    TaskManager.getInstance().execute(new Runnable() {
      @Override
      public void run() {
        loadLocalSettings();
        setValue(SettingsKeys.lastLaunchTime, System.currentTimeMillis());
        SettingHelper.applyLoadedSettings(mContext);
      }
    });

    // ServerSettingHelper is initialised only when com.ss.android.common.util.d.b returns true for
    // the context.
    if (com.ss.android.common.util.d.b(mContext)) {
      ServerSettingHelper.INSTANCE.init(mContext);
    }
  }


  public void goToSettingActivity(Activity context) {
    // A null activity is ignored rather than used to start SettingActivity.
    if (context == null) {
      return;
    }
    Intent intent = new Intent(context, SettingActivity.class);
    context.startActivity(intent);
  }

  public void loadNecessarySettings() {
    mLocalSettingManager.loadNecessarySettings(mContext);
  }

  public void loadLocalSettings() {
    mLocalSettingManager.loadLocalSettings(mContext);
  }

  public void addNecessarySettingKey(String key) {
    mLocalSettingManager.addNecessarySettingKey(key);
  }

  public void addLocalSettingKey(String key) {
    mLocalSettingManager.addLocalSettingKey(key);
  }

  public void tryUpdateServerSettings(Context context, SettingsListener listener) {
    if (!mInited) return;
    mSettingManager.updateServerSettings(context, listener);
  }

  public void trySaveSetting(Context context) {
    if (!mInited) return;
    LocalSettingManager.INSTANCE.saveAsync(context);
  }

  public org.json.JSONObject getUploadSetting() {
    return getValue(SettingsKeys.neihanPostParams, SettingsKeys.lifeLoginJson);
  }

  /**
   * Returns defaultValue when the key is absent or the cache is not loaded yet; e.g.
   * getValue(SettingsKeys.redBadgeSettings, new JSONObject()) gives an empty object on a first
   * run.
   */
  public <T> T getValue(String key, T defaultValue) {
    try {
      T value = (T) mLocalSettingManager.getValue(key);
      return value == null ? defaultValue : value;
    } catch (ClassCastException e) {
      return defaultValue;
    }
  }

  /**
   * Changes memory only; reaching disk needs trySaveSetting or setLocalSettingValue afterwards.
   */
  public <T> void setValue(String key, T value) {
    if (!mInited) return;
    mLocalSettingManager.setValue(key, value);
  }


  /**
   * A write followed by an async save; both are skipped before init, and the save starts only if
   * the write changed a value.
   */
  public <T> void setLocalSettingValue(Context context, String key, T value) {
    setValue(key, value);
    trySaveSetting(context);
  }

  public Long getLastLaunchTime() {
    return getValue(SettingsKeys.lastLaunchTime, SettingsKeys.lastLaunchTimestamp);
  }

  /**
   * Starts a throttled server refresh with a new SettingsUpdateListener on the application
   * context, then calls fetchFromServer on ServerSettingHelper.
   */
  public void onApplogConfigUpdate() {
    b.a.a_2.a(TAG).c("onApplogConfigUpdate");
    INSTANCE.tryUpdateServerSettings(AppContext.getContext(), new SettingsUpdateListener());
    ServerSettingHelper.INSTANCE.fetchFromServer();
  }

  public Boolean getHasUpdate() {
    return UpdateConsts.getHasUpdate();
  }

  public void setHasUpdate(boolean hasUpdate) {
    UpdateConsts.setHasUpdate(hasUpdate);
  }

  public List<OnVersionRefreshListener> getOnVersionRefreshListenerList() {
    return UpdateConsts.mOnVersionRefreshListenerList;
  }

  public void goDebugPage(Context context) {
    context.startActivity(new Intent(context, DebugActivity.class));
  }

  public void getABTestSetting() {
    com.bytedance.dataplatform.b_2.a();
  }

  public Boolean isCollectionFragment(com.bytedance.ies.uikit.base.AbsFragment fragment) {
    if (fragment instanceof CollectionFragment) {
      return true;
    } else {
      return false;
    }
  }
}
