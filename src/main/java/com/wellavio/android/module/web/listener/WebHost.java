/*
 * Host contract for opening a page for a weakly held activity, returning a weakly held bridge, and
 * closing it.
 */
package com.wellavio.android.module.web.listener;

import android.app.Activity;

import com.wellavio.android.common.JsBridge;

import java.lang.ref.WeakReference;
import java.util.Map;

public interface WebHost {

  public WeakReference<JsBridge> openPage(WeakReference<Activity> activity, Map<String, String> properties);

  public void closePage(WeakReference<Activity> activity);
}
