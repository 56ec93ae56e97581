/*
 * Runs the QQ variant of the shared authorize screen. createPresenter gives AbsAuthorizeActivity a
 * QqAuthPresenter bound to this activity. onActivityResult hands results for request code 32974 to
 * that presenter, after setting the static LoginConstants.userKey to "qq". The lifecycle overrides
 * place PageInstrumentation and ActivityInstrumentation calls around each superclass call.
 */
package com.wellavio.android.module.login.view.third;

import android.content.Intent;
import android.os.Bundle;

import com.bytedance.apm.agent.instrumentation.ActivityInstrumentation;
import com.bytedance.apm.agent.instrumentation.PageInstrumentation;
import com.wellavio.android.module.login.auth.AbsAuthorizePresenter;
import com.wellavio.android.module.login.auth.QqAuthPresenter;
import com.wellavio.android.module.login.constants.LoginConstants;

public class QQAuthorizeActivity
  extends AbsAuthorizeActivity
{
  @Override
  protected AbsAuthorizePresenter createPresenter()
  {
    return new QqAuthPresenter(this);
  }
  
  @Override
  protected void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent)
  {
    super.onActivityResult(paramInt1, paramInt2, paramIntent);
    // Every result reaches the superclass first. Only request code 32974 also goes to the
    // presenter, which gets the result code and data but not the request code.
    if (paramInt1 == 32974)
    {
      // userKey is static and is set before the presenter call, so that call already sees "qq".
      LoginConstants.userKey = "qq";
      ((QqAuthPresenter)getMPresenter()).onActivityResult(paramInt2, paramIntent);
    }
  }
  
  @Override
  public void onCreate(Bundle paramBundle)
  {
    PageInstrumentation.onAction("com.wellavio.android.module.login.view.third.QQAuthorizeActivity", "onCreate");
    ActivityInstrumentation.onTrace("com.wellavio.android.module.login.view.third.QQAuthorizeActivity", "onCreate", true);
    super.onCreate(paramBundle);
    ActivityInstrumentation.onTrace("com.wellavio.android.module.login.view.third.QQAuthorizeActivity", "onCreate", false);
  }
  
  @Override
  public void onResume()
  {
    PageInstrumentation.onAction("com.wellavio.android.module.login.view.third.QQAuthorizeActivity", "onResume");
    ActivityInstrumentation.onTrace("com.wellavio.android.module.login.view.third.QQAuthorizeActivity", "onResume", true);
    super.onResume();
    ActivityInstrumentation.onTrace("com.wellavio.android.module.login.view.third.QQAuthorizeActivity", "onResume", false);
  }
  
  @Override
  public void onWindowFocusChanged(boolean paramBoolean)
  {
    // Only the opening trace call is made here; unlike onCreate and onResume, nothing follows the
    // superclass call.
    ActivityInstrumentation.onTrace("com.wellavio.android.module.login.view.third.QQAuthorizeActivity", "onWindowFocusChanged", true);
    super.onWindowFocusChanged(paramBoolean);
  }
}
