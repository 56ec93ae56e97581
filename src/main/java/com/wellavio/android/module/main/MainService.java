/*
 * Enum singleton through which other code reaches MainActivity. It tests whether an activity is
 * one, asks it to open publishing, and starts it by retargeting the caller's intent.
 */
package com.wellavio.android.module.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public enum MainService
{
  INSTANCE;
  
  public Boolean isMainActivity(Activity paramActivity)
  {
    if ((paramActivity instanceof MainActivity)) {
      return Boolean.valueOf(true);
    }
    return Boolean.valueOf(false);
  }
  
  public void openPublishDialog(Activity paramActivity)
  {
    if ((paramActivity instanceof MainActivity)) {
      ((MainActivity)paramActivity).clickPublish();
    }
  }
  
  public void startMainActivity(Context paramContext, Intent paramIntent)
  {
    // setClass replaces whatever component the intent named and keeps its extras and flags.
    paramIntent.setClass(paramContext, MainActivity.class);
    paramContext.startActivity(paramIntent);
  }
  
  public void switchToTopicGroup(String paramString) {}
}
