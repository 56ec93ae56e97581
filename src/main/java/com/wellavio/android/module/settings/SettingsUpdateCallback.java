/*
 * Receiver for UpdatePresenter results: the update-check ModelResult and whether logout succeeded.
 */
package com.wellavio.android.module.settings;

import com.wellavio.android.common.utils.task.Taggable;
import com.wellavio.android.model.ModelResult;

public interface SettingsUpdateCallback extends Taggable {
  void onCheckUpdateFinished(ModelResult update);
  void onLogout(boolean success);
}
