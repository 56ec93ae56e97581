/*
 * Runs the Weibo variant of the shared authorize screen. createPresenter builds a
 * WeiboAuthPresenter bound to this activity. onActivityResult forwards results whose request code
 * equals the requestCode field, after setting the static LoginConstants.userKey to "weibo". The
 * lifecycle overrides place instrumentation trace calls around the superclass calls.
 */
package com.wellavio.android.module.login.view.third;

import android.content.Intent;
import android.os.Bundle;

import com.bytedance.apm.agent.instrumentation.ActivityInstrumentation;
import com.bytedance.apm.agent.instrumentation.PageInstrumentation;
import com.wellavio.android.module.login.auth.AbsAuthorizePresenter;
import com.wellavio.android.module.login.auth.WeiboAuthPresenter;
import com.wellavio.android.module.login.constants.LoginConstants;

public class WeiboAuthorizeActivity
  extends AbsAuthorizeActivity
{
  /**
   * This is the request code matched in onActivityResult. It is a mutable instance field, so
   * changing it changes which results reach the presenter.
   */
  int requestCode = 32973;
  
  @Override
  protected AbsAuthorizePresenter createPresenter()
  {
    return new WeiboAuthPresenter(this);
  }
  
  @Override
  protected void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent)
  {
    super.onActivityResult(paramInt1, paramInt2, paramIntent);
    // Results reach the superclass first. On a match the presenter gets all three values,
    // including the request code, which the QQ presenter is not given.
    if (paramInt1 == this.requestCode)
    {
      // Set before the presenter call, so the key is already "weibo" when the presenter runs.
      LoginConstants.userKey = "weibo";
      ((WeiboAuthPresenter)getMPresenter()).onActivityResult(paramInt1, paramInt2, paramIntent);
    }
  }
  
  @Override
  public void onCreate(Bundle paramBundle)
  {
    PageInstrumentation.onAction("com.wellavio.android.module.login.view.third.WeiboAuthorizeActivity", "onCreate");
    ActivityInstrumentation.onTrace("com.wellavio.android.module.login.view.third.WeiboAuthorizeActivity", "onCreate", true);
    super.onCreate(paramBundle);
    ActivityInstrumentation.onTrace("com.wellavio.android.module.login.view.third.WeiboAuthorizeActivity", "onCreate", false);
  }
  
  @Override
  public void onResume()
  {
    PageInstrumentation.onAction("com.wellavio.android.module.login.view.third.WeiboAuthorizeActivity", "onResume");
    ActivityInstrumentation.onTrace("com.wellavio.android.module.login.view.third.WeiboAuthorizeActivity", "onResume", true);
    super.onResume();
    ActivityInstrumentation.onTrace("com.wellavio.android.module.login.view.third.WeiboAuthorizeActivity", "onResume", false);
  }
  
  @Override
  public void onWindowFocusChanged(boolean paramBoolean)
  {
    ActivityInstrumentation.onTrace("com.wellavio.android.module.login.view.third.WeiboAuthorizeActivity", "onWindowFocusChanged", true);
    super.onWindowFocusChanged(paramBoolean);
  }
}
