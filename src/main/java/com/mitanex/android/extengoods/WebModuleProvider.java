/*
 * Contract for web modules: attach returns a JsBridge set up for an activity given URL parameters;
 * detach undoes it.
 */
package com.mitanex.android.extengoods;

import android.app.Activity;

import com.wellavio.android.common.JsBridge;

import java.lang.ref.WeakReference;
import java.util.Map;

public interface WebModuleProvider {

    WeakReference<JsBridge> attach(WeakReference<Activity> root, Map<String, String> urlParams);

    void detach(WeakReference<Activity> root);
}
