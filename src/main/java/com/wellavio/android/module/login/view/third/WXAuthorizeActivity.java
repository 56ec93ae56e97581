/*
 * Runs the WeChat variant of the shared authorize screen. createPresenter sets
 * LoginConstants.userKey to "weixin" and takes the presenter from WeChatAuthPresenter.getInstance
 * instead of constructing one. Unlike the QQ and Weibo activities, this class does not override
 * onActivityResult, so nothing here forwards results to the presenter. The lifecycle overrides
 * place instrumentation trace calls around the superclass calls.
 */
package com.wellavio.android.module.login.view.third;

import android.content.Context;
import android.os.Bundle;

import com.bytedance.apm.agent.instrumentation.ActivityInstrumentation;
import com.bytedance.apm.agent.instrumentation.PageInstrumentation;
import com.wellavio.android.module.login.auth.AbsAuthorizePresenter;
import com.wellavio.android.module.login.auth.WeChatAuthPresenter;
import com.wellavio.android.module.login.constants.LoginConstants;

public class WXAuthorizeActivity
  extends AbsAuthorizeActivity
{
  @Override
  protected AbsAuthorizePresenter createPresenter()
  {
    // userKey is set when the presenter is created, not when a result arrives, so it changes as
    // soon as a presenter is requested.
    LoginConstants.userKey = "weixin";
    return WeChatAuthPresenter.getInstance((Context) this);
  }
  
  @Override
  public void onCreate(Bundle paramBundle)
  {
    PageInstrumentation.onAction("com.wellavio.android.module.login.view.third.WXAuthorizeActivity", "onCreate");
    ActivityInstrumentation.onTrace("com.wellavio.android.module.login.view.third.WXAuthorizeActivity", "onCreate", true);
    super.onCreate(paramBundle);
    ActivityInstrumentation.onTrace("com.wellavio.android.module.login.view.third.WXAuthorizeActivity", "onCreate", false);
  }
  
  @Override
  public void onResume()
  {
    PageInstrumentation.onAction("com.wellavio.android.module.login.view.third.WXAuthorizeActivity", "onResume");
    ActivityInstrumentation.onTrace("com.wellavio.android.module.login.view.third.WXAuthorizeActivity", "onResume", true);
    super.onResume();
    ActivityInstrumentation.onTrace("com.wellavio.android.module.login.view.third.WXAuthorizeActivity", "onResume", false);
  }
  
  @Override
  public void onWindowFocusChanged(boolean paramBoolean)
  {
    ActivityInstrumentation.onTrace("com.wellavio.android.module.login.view.third.WXAuthorizeActivity", "onWindowFocusChanged", true);
    super.onWindowFocusChanged(paramBoolean);
  }
}
