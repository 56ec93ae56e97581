/*
 * Declares the callbacks a third-party login flow reports to: failures with a code or with
 * strings, an authorized result of four strings, and a LoginUser on success, all on top of
 * Taggable.
 */
package com.wellavio.android.module.login.view.third;

import com.wellavio.android.common.utils.task.Taggable;
import com.wellavio.android.module.login.model.LoginUser;

public abstract interface ThirdAuthCallback
  extends Taggable
{
  public abstract void onAuthFail(int paramInt, String paramString);
  
  public abstract void onAuthLoginFail(String paramString1, String paramString2);
  
  public abstract void onAuthSuccess(LoginUser paramLoginUser);
  
  public abstract void onAuthorizeFail(String paramString, boolean paramBoolean);
  
  public abstract void onAuthorizeSuccess(String paramString1, String paramString2, String paramString3, String paramString4);
}
