/*
 * Edits the logged-in user's own profile (name, signature, gender, avatar and background) on top
 * of the ModifyInfoActivity base. Setup in getPreviousPair shows a deferred spinner, asks whether
 * saving is allowed and loads the user. updateMyInfo then fills the inputs and keeps the loaded
 * values in user, avatarUrl2 and backgroundUrl2 as the baseline that every change check compares
 * against. Edits recolor the save button, back offers save or discard when something differs, and
 * submitProfile defers to the base class. checkNetworkAndModify hands the values to the presenter,
 * which answers through onModifySelfSuccess (returning the new values as RESULT_OK) or
 * onModifySelfFail.
 */
package com.wellavio.android.module.login.modify;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bytedance.apm.agent.instrumentation.ActivityInstrumentation;
import com.bytedance.apm.agent.instrumentation.PageInstrumentation;
import com.bytedance.common.utility.NetworkUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.wellavio.android.auto.PersonService_Proxy;
import com.wellavio.android.auto.SettingService_Proxy;
import com.wellavio.android.common.AppContext;
import com.wellavio.android.common.callback.EventTracker;
import com.wellavio.android.common.settings.SettingsKeys;
import com.wellavio.android.common.ui.ActionSheetDialog;
import com.wellavio.android.common.ui.ToastManager;
import com.wellavio.android.common.ui.binding.ImageLoader;
import com.wellavio.android.common.utils.ImageUrlUtils;
import com.wellavio.android.module.concurrent.MainThreadHelper;
import com.wellavio.android.moblog.LogDataWrapper;
import com.wellavio.android.model.thrift.pack_user.User;
import com.wellavio.android.module.login.R;
import com.wellavio.android.tcache.callback.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyMySelfActivity extends ModifyInfoActivity implements View.OnClickListener {
   public static final String TAG = "ModifyMySelfActivity";
   /**
    * Id of the logged-in user, set in getPreviousPair and compared as a string with the id of the
    * fetched User.
    */
   long userId;
   private TextView genderView;
   /**
    * Currently chosen gender: 1 shows as male, 2 as female, anything else as unknown; it starts at
    * 0 and is replaced by the loaded value in updateMyInfo.
    */
   private int gender = 0;
   /**
    * Profile as loaded from the server; null until updateMyInfo runs, and while null the save
    * button never recolors, back just closes and submitProfile does nothing.
    */
   User user;
   /**
    * Holds the uri given to setAvatarUrl; checkNetworkAndModify sends it in the avatar uri slot.
    */
   protected String sourceName;
   /**
    * Holds the uri given to setBackgroundUrl; checkNetworkAndModify sends it as the background
    * uri.
    */
   protected String sourceId;
   Animation loadingAnimation;
   View loadingView;
   View loadingContainer;
   protected ScrollView scrollView;
   private View usernameBadge;
   private View avatarBadge;
   /**
    * Avatar URL as loaded, kept unchanged so later values of avatarUrl can be compared against it;
    * backgroundUrl2 does the same for the background.
    */
   String avatarUrl2 = "";
   String backgroundUrl2 = "";
   protected RelativeLayout zoomView;
   /**
    * Stays true unless canSaveUserInfo succeeds with a non-empty message, which is then kept in
    * saveErrorMessage and shown when the user tries to save.
    */
   private boolean canSave = true;
   private String saveErrorMessage = "";
   int blackColor;
   int grayColor;
   protected SimpleDraweeView zoomImageView;
   /**
    * Last seen signature box height, seeded with one text line height; the layout listener
    * compares against it to detect growth or shrinking.
    */
   int lineHeight;
   /**
    * True when the last signature size change was a growth, false after a shrink.
    */
   boolean isExpanding = true;
   /**
    * Runs delayed work on the thread that created the activity: the deferred spinner and the save
    * button recoloring.
    */
   Handler handler = new Handler();
   Runnable loadingRunnable = null;
   /**
    * Source page info from the intent, added to analytics events only when present.
    */
   LogDataWrapper logData = null;
   /**
    * Back-confirmation choices: position 0 saves, 1 discards with RESULT_CANCELED and closes, and
    * the cancel button at position 2 leaves the screen open.
    */
   private ActionSheetDialog.ActionSheetListener backDialogListener = new ActionSheetDialog.ActionSheetListener() {
      @Override
      public void onClick(View view, int position) {
         switch (position) {
            case 0:
               ModifyMySelfActivity.this.submitProfile();
               break;
            case 1:
               ModifyMySelfActivity.this.setResult(0);
               ModifyMySelfActivity.this.finish();
         }

      }

      @Override
      public void onCancel() {
      }
   };
   /**
    * Position 0 sets gender 1 and position 1 sets gender 2, then the save button is re-evaluated
    * with the current trimmed inputs; the cancel button at position 2 changes nothing.
    */
   private ActionSheetDialog.ActionSheetListener genderDialogListener = new ActionSheetDialog.ActionSheetListener() {
      @Override
      public void onClick(View view, int position) {
         switch (position) {
            case 0:
               ModifyMySelfActivity.this.gender = 1;
               ModifyMySelfActivity.this.genderView.setText(ModifyMySelfActivity.this.genderText(ModifyMySelfActivity.this.gender));
               ModifyMySelfActivity.this.updateSaveButton(ModifyMySelfActivity.this.usernameInput.getText().toString().trim(), ModifyMySelfActivity.this.signatureInput.getText().toString().trim(), ModifyMySelfActivity.this.avatarUrl, ModifyMySelfActivity.this.backgroundUrl);
               break;
            case 1:
               ModifyMySelfActivity.this.gender = 2;
               ModifyMySelfActivity.this.genderView.setText(ModifyMySelfActivity.this.genderText(ModifyMySelfActivity.this.gender));
               ModifyMySelfActivity.this.updateSaveButton(ModifyMySelfActivity.this.usernameInput.getText().toString().trim(), ModifyMySelfActivity.this.signatureInput.getText().toString().trim(), ModifyMySelfActivity.this.avatarUrl, ModifyMySelfActivity.this.backgroundUrl);
         }

      }

      @Override
      public void onCancel() {
      }
   };

   @Override
   protected int getTransitionType() {
      // Picks one of two transition codes depending on whether the base class is finishing with a
      // slide.
      return this.finishingBySlide ? 3 : 8;
   }

   @Override
   protected int getLayoutId() {
      return R.layout.activity_modify_myself;
   }

   /**
    * Sends enter_information_confirm, adding from_page and from_page_type only when logData came
    * with the intent.
    */
   private void reportEnterConfirm() {
      try {
         JSONObject params = new JSONObject();
         if (this.logData != null) {
            params.put("from_page", this.logData.getPage());
            params.put("from_page_type", this.logData.getPage_type());
         }

         EventTracker.getInstance().onEvent("enter_information_confirm", params);
      } catch (JSONException e) {
         e.printStackTrace();
      }

   }

   /**
    * logData is read before reportEnterConfirm uses it, and initLoading runs before the delayed
    * runnable can show the spinner; the user request is issued last, after all views and listeners
    * are bound.
    */
   @Override
   protected void getPreviousPair() {
      if (!PersonService_Proxy.INSTANCHE.isLogin()) {
         ToastManager.showCentered(this, "请先登录");
         this.finish();
      }

      this.logData = (LogDataWrapper)this.getIntent().getParcelableExtra("intent_mob_constant");
      this.reportEnterConfirm();
      this.initLoading();
      this.checkCanSaveUserInfo();
      this.userId = PersonService_Proxy.INSTANCHE.getMyUserId();
      super.getPreviousPair();
      this.backgroundView = (SimpleDraweeView)this.findViewById(R.id.zoom_image_view);
      this.scrollView = (ScrollView)this.findViewById(R.id.modify_scroll_view);
      this.zoomView = (RelativeLayout)this.findViewById(R.id.zoom_view);
      this.zoomImageView = (SimpleDraweeView)this.findViewById(R.id.zoom_image_view);
      // A signature box that is at least as tall as the name field and differs from this seed
      // counts as a resize.
      this.lineHeight = this.signatureInput.getLineHeight();
      // Resize the zoom header by one name-field height whenever the signature box grows or shrinks.
      this.signatureInput.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
         @Override
         public void onGlobalLayout() {
            int signatureHeight = ModifyMySelfActivity.this.signatureInput.getHeight();
            int zoomHeight = ModifyMySelfActivity.this.zoomView.getHeight();
            int zoomWidth = ModifyMySelfActivity.this.zoomView.getWidth();
            if (ModifyMySelfActivity.this.lineHeight != signatureHeight && signatureHeight >= ModifyMySelfActivity.this.usernameInput.getHeight()) {
               // Example: with lineHeight 60, a signature height of 120 and a name field 80 tall,
               // isExpanding becomes true and a 400-pixel header is set to 320; a later drop to 80
               // sets it back to 400.
               ModifyMySelfActivity.this.isExpanding = ModifyMySelfActivity.this.lineHeight <= signatureHeight;
               ModifyMySelfActivity.this.lineHeight = signatureHeight;
               RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)ModifyMySelfActivity.this.zoomView.getLayoutParams();
               // The current width is written back so only the height changes.
               layoutParams.width = zoomWidth;
               layoutParams.height = ModifyMySelfActivity.this.isExpanding ? zoomHeight - ModifyMySelfActivity.this.usernameInput.getHeight() : zoomHeight + ModifyMySelfActivity.this.usernameInput.getHeight();
               ModifyMySelfActivity.this.zoomView.setLayoutParams(layoutParams);
            }
         }
      });
      this.findViewById(R.id.tv_modify_bg).setOnClickListener(this);
      this.loadingRunnable = new Runnable() {
         @Override
         public void run() {
            ModifyMySelfActivity.this.startLoading();
         }
      };
      // The spinner appears only if the profile request takes longer than 500 ms; both callbacks
      // remove the pending runnable before hiding it.
      this.handler.postDelayed(this.loadingRunnable, 500L);
      PersonService_Proxy.INSTANCHE.getUserInfo(this.userId, new ResultCallback<User>() {
         @Override
         public void logEntry(final User userInfo, Object... extras) {
            MainThreadHelper.runOnMainThread(new Runnable() {
               @Override
               public void run() {
                  ModifyMySelfActivity.this.handler.removeCallbacks(ModifyMySelfActivity.this.loadingRunnable);
                  ModifyMySelfActivity.this.stopLoading();
                  // The reply is applied only when its id matches userId as text, e.g. userId 42
                  // needs id "42"; any other reply leaves the form unfilled and user null.
                  if (userInfo != null && String.valueOf(ModifyMySelfActivity.this.userId).equals(userInfo.id)) {
                     ModifyMySelfActivity.this.updateMyInfo(userInfo);
                  } else {
                     b.a.a_2.a("ModifyMySelfActivity").a("getUserInfo userId: " + ModifyMySelfActivity.this.userId + " but response " + String.valueOf(userInfo));
                  }

               }
            });
         }

         @Override
         public void log(int errorCode, final String errorMessage, Object... extras) {
            MainThreadHelper.runOnMainThread(new Runnable() {
               @Override
               public void run() {
                  ModifyMySelfActivity.this.handler.removeCallbacks(ModifyMySelfActivity.this.loadingRunnable);
                  ModifyMySelfActivity.this.stopLoading();
                  // The error toast needs the app in the foreground and a non-empty message, but
                  // the screen closes on every failure, because without a loaded user the form has
                  // no baseline.
                  if (AppContext.getInstance().isForeground() && !TextUtils.isEmpty(errorMessage)) {
                     ToastManager.showResId(ModifyMySelfActivity.this, R.string.modify_myself_check_modify_error);
                  }

                  ModifyMySelfActivity.this.finish();
               }
            });
         }
      });
   }

   /**
    * An empty reply means saving is allowed; a non-empty one turns canSave off, which keeps the
    * save button from turning black and makes save and back skip their normal paths. A failed
    * request leaves canSave as it was.
    */
   public void checkCanSaveUserInfo() {
      PersonService_Proxy.INSTANCHE.canSaveUserInfo(new ResultCallback<String>() {
         @Override
         public void logEntry(final String errorMessage, Object... extras) {
            b.a.a_2.a("ModifyMySelfActivity").a("canSaveUserInfo onSuccess errorMessage: " + errorMessage);
            ModifyMySelfActivity.this.saveErrorMessage = errorMessage;
            ModifyMySelfActivity.this.canSave = TextUtils.isEmpty(errorMessage);
            if (!ModifyMySelfActivity.this.canSave) {
               // The toast goes through the main thread and is shown only while the app is in the
               // foreground.
               MainThreadHelper.runOnMainThread(new Runnable() {
                  @Override
                  public void run() {
                     if (AppContext.getInstance().isForeground()) {
                        ToastManager.showCentered(ModifyMySelfActivity.this, errorMessage);
                     }

                  }
               });
            }

         }

         @Override
         public void log(int errorCode, String errorMessage, Object... extras) {
            b.a.a_2.a("ModifyMySelfActivity").a("canSaveUserInfo fail errorCode: " + errorCode + " | errorMsg: " + errorMessage);
         }
      });
   }

   /**
    * Must run before startLoading or stopLoading, which both do nothing while loadingView is
    * unset; the overlay gets this activity as click listener, so taps on it land in onClick, where
    * its id matches no branch.
    */
   public void initLoading() {
      this.loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.common_loading);
      this.loadingContainer = this.findViewById(R.id.loading_rl);
      this.loadingContainer.setOnClickListener(this);
      this.loadingView = this.findViewById(R.id.loading);
   }

   public void startLoading() {
      if (this.loadingView != null) {
         this.loadingView.startAnimation(this.loadingAnimation);
         // Visibility 0 is VISIBLE; stopLoading uses 8, GONE.
         this.loadingContainer.setVisibility(0);
      }

   }

   public void stopLoading() {
      if (this.loadingView != null) {
         this.loadingView.clearAnimation();
         this.loadingContainer.setVisibility(8);
      }

   }

   /**
    * Fills the form from the loaded profile and fixes the baseline in user, avatarUrl2 and
    * backgroundUrl2; the background image is loaded only when a URL exists, and both images are
    * requested at the views' current size.
    */
   public void updateMyInfo(final User user) {
      this.user = user;
      this.genderView.setText(this.genderText(user.gender));
      String avatar = ImageUrlUtils.INSTANCE.getFirstUrl(user.avatar);
      this.avatarUrl2 = avatar;
      String background = ImageUrlUtils.INSTANCE.getFirstUrl(user.back_ground);
      this.backgroundUrl2 = ImageUrlUtils.INSTANCE.getFirstUrl(user.back_ground);
      this.backgroundUri = background;
      if (!TextUtils.isEmpty(this.backgroundUri)) {
         ImageLoader.load(this.backgroundView, ImageUrlUtils.INSTANCE.resizeImageUrls(user.back_ground, this.backgroundView.getWidth(), this.backgroundView.getHeight()));
      }

      this.avatarUri = avatar;
      ImageLoader.load(this.avatarView, ImageUrlUtils.INSTANCE.resizeImageUrls(user.avatar, this.avatarView.getWidth(), this.avatarView.getHeight()));
      this.avatarView.setColorFilter(this.getResources().getColor(R.color.bg_user_color));
      this.avatarUrl = avatar;
      this.usernameInput.setText(user.screen_name);
      // Puts the cursor at the end of the restored name.
      this.usernameInput.setSelection(this.usernameInput.getText().length());
      this.signatureInput.setText(user.description);
      super.releasePreviousActivity();
      this.signatureText = user.description;
      this.signatureInput.setSelection(this.signatureInput.getText().length());
      // Starts gray because the form now equals the baseline.
      this.saveButton.setTextColor(this.grayColor);
      this.gender = user.gender;
      // Added after the initial setText, so filling the form does not clear the name badge; only
      // later edits hide it and store it as seen.
      this.usernameInput.addTextChangedListener(new TextWatcher() {
         @Override
         public void afterTextChanged(Editable editable) {
            ModifyMySelfActivity.this.usernameBadge.setVisibility(8);
            SettingService_Proxy.INSTANCE.setLocalSettingValue(ModifyMySelfActivity.this, SettingsKeys.showProfileNameRedBadge, false);
         }

         @Override
         public void beforeTextChanged(CharSequence text, int start, int count, int after) {
         }

         @Override
         public void onTextChanged(CharSequence text, int start, int before, int count) {
         }
      });
      // Each badge follows its stored setting, hidden when the key is absent.
      if (SettingService_Proxy.INSTANCE.getValue(SettingsKeys.showProfileAvatarRedBadge, false).booleanValue()) {
         this.avatarBadge.setVisibility(0);
      } else {
         this.avatarBadge.setVisibility(8);
      }

      if (SettingService_Proxy.INSTANCE.getValue(SettingsKeys.showProfileNameRedBadge, false).booleanValue()) {
         this.usernameBadge.setVisibility(0);
      } else {
         this.usernameBadge.setVisibility(8);
      }

   }

   /**
    * Any image choice, whatever the type, hides the avatar badge and stores it as seen.
    */
   @Override
   protected void chooseImage(int type) {
      super.chooseImage(type);
      this.avatarBadge.setVisibility(8);
      SettingService_Proxy.INSTANCE.setLocalSettingValue(this, SettingsKeys.showProfileAvatarRedBadge, false);
   }

   /**
    * Sets up the title bar with a close icon and a save label on the right, binds the gender and
    * badge views, and prepares the two save-button colors, starting gray.
    */
   @Override
   protected void findPreviousActivity() {
      ImageView backView = (ImageView)this.findViewById(R.id.iv_back);
      backView.setOnClickListener(this);
      backView.setVisibility(0);
      backView.setImageResource(R.drawable.ic_close);
      TextView titleView = (TextView)this.findViewById(R.id.tv_title);
      titleView.setText(R.string.modify_myself_title);
      titleView.setVisibility(0);
      this.saveButton = (TextView)this.findViewById(R.id.tv_right_text);
      this.saveButton.setText(R.string.modify_myself_save);
      this.saveButton.setVisibility(0);
      this.saveButton.setOnClickListener(this);
      this.genderView = (TextView)this.findViewById(R.id.gender);
      this.usernameBadge = this.findViewById(R.id.username_badge);
      this.avatarBadge = this.findViewById(R.id.modify_avatar_badge);
      this.genderView.setOnClickListener(this);
      this.blackColor = Color.parseColor("#000000");
      this.grayColor = Color.parseColor("#929292");
      this.saveButton.setTextColor(this.grayColor);
   }

   /**
    * Edits are ignored until the profile has loaded, since the comparison needs user.
    */
   @Override
   protected void updateSaveButton(String name, String signature, String avatar, String background) {
      if (this.user != null) {
         this.updateSaveButtonColor(name, signature, avatar, background);
      }
   }

   /**
    * Recolors after 200 ms using the values captured at call time. Black needs a non-empty name,
    * at least one of name, avatar, gender, signature or background differing from the baseline,
    * and canSave; if saving is blocked the color is left as it was. A null avatar or background
    * never counts as a change.
    */
   private void updateSaveButtonColor(final String name, final String signature, final String avatar, final String background) {
      this.handler.postDelayed(new Runnable() {
         @Override
         public void run() {
            if (ModifyMySelfActivity.this.user != null) {
               boolean changed;
               // Example: name equal to screen_name, same gender, unchanged signature and a null
               // avatar and background give changed false, so the button goes gray.
               if (!TextUtils.isEmpty(name) && (!name.equals(ModifyMySelfActivity.this.user.screen_name) || avatar != null && !avatar.equals(ModifyMySelfActivity.this.avatarUrl2) || ModifyMySelfActivity.this.user.gender != ModifyMySelfActivity.this.gender || !signature.equals(ModifyMySelfActivity.this.user.description) || background != null && !background.equals(ModifyMySelfActivity.this.backgroundUrl2))) {
                  changed = true;
               } else {
                  changed = false;
               }

               if (changed) {
                  if (!ModifyMySelfActivity.this.canSave) {
                     return;
                  }

                  ModifyMySelfActivity.this.saveButton.setTextColor(ModifyMySelfActivity.this.blackColor);
               } else {
                  ModifyMySelfActivity.this.saveButton.setTextColor(ModifyMySelfActivity.this.grayColor);
               }
            }

         }
      }, 200L);
   }

   @Override
   public void onBackPressed() {
      this.handleBack();
   }

   /**
    * Closes with RESULT_CANCELED when no profile is loaded or saving is blocked. Otherwise the
    * form counts as changed only through a non-empty name or signature that differs, a non-null
    * avatar or background URL that differs, or another gender, and then the save-or-discard sheet
    * appears.
    */
   private void handleBack() {
      if (this.user == null) {
         this.setResult(0);
         this.finish();
      } else {
         if (!this.canSave) {
            this.setResult(0);
            this.finish();
            return;
         }

         String name = this.usernameInput.getText().toString().trim();
         String signature = this.signatureInput.getText().toString().trim();
         boolean changed;
         // Example: clearing the signature entirely counts as unchanged here, so back closes
         // without asking.
         if ((TextUtils.isEmpty(name) || name.equals(this.user.screen_name)) && (TextUtils.isEmpty(signature) || signature.equals(this.user.description)) && (this.avatarUrl == null || this.avatarUrl.equals(this.avatarUrl2)) && (this.backgroundUrl == null || this.backgroundUrl.equals(this.backgroundUrl2)) && this.user.gender == this.gender) {
            changed = false;
         } else {
            changed = true;
         }

         if (changed) {
            this.showBackConfirmDialog();
         } else {
            this.setResult(0);
            this.finish();
         }
      }

   }

   @Override
   public void onClick(View view) {
      // The background tile opens the image chooser with type 2; other ids, such as the loading
      // overlay, do nothing.
      int viewId = view.getId();
      if (viewId == R.id.iv_back) {
         this.handleBack();
      } else if (viewId == R.id.gender) {
         this.showGenderDialog();
      } else if (viewId == R.id.tv_right_text) {
         this.submitProfile();
      } else if (viewId == R.id.tv_modify_bg) {
         this.chooseImage(2);
      }

   }

   /**
    * The order save, discard, cancel gives the positions 0, 1 and 2 that backDialogListener
    * switches on.
    */
   private void showBackConfirmDialog() {
      (new ActionSheetDialog(this)).showButtonsWithTitle(new int[]{R.string.modify_myself_back_save, R.string.modify_myself_back_giveup, R.string.cancel}, null, this.backDialogListener, false, R.string.modify_myself_back_title);
   }

   private void showGenderDialog() {
      (new ActionSheetDialog(this)).showButtons(new int[]{R.string.male, R.string.female, R.string.cancel}, this.genderDialogListener);
   }

   /**
    * Example: 2 gives the female label, 1 the male label, and 0 or any other value the unknown
    * label.
    */
   private String genderText(int gender) {
      if (gender == 2) {
         return this.getString(R.string.female);
      } else {
         return gender == 1 ? this.getString(R.string.male) : this.getString(R.string.unknown);
      }
   }

   /**
    * With saving blocked, only the server's reason is shown. Otherwise it defers to the base class
    * only when something differs: a non-empty changed name, a different signature (an emptied one
    * counts), a differing non-null avatar or background URL, or another gender. Before the profile
    * loads nothing happens.
    */
   @Override
   protected void submitProfile() {
      if (!this.canSave) {
         ToastManager.showCentered(this, this.saveErrorMessage);
      } else if (this.user != null) {
         String name = this.usernameInput.getText().toString().trim();
         String signature = this.signatureInput.getText().toString().trim();
         boolean changed;
         if (!TextUtils.isEmpty(name) && !name.equals(this.user.screen_name) || !signature.equals(this.user.description) || this.avatarUrl != null && !this.avatarUrl.equals(this.avatarUrl2) || this.backgroundUrl != null && !this.backgroundUrl.equals(this.backgroundUrl2) || this.user.gender != this.gender) {
            changed = true;
         } else {
            changed = false;
         }

         if (changed) {
            super.submitProfile();
         }

      }
   }

   /**
    * Reports finish_sign_up with status success, name_existed when the failure message contains
    * the duplicate-name text, or failed otherwise, including for a null message.
    */
   private void reportSignUpStatus(boolean success, String message) {
      try {
         JSONObject params = new JSONObject();
         if (this.logData != null) {
            params.put("from_page", this.logData.getPage());
            params.put("from_page_type", this.logData.getPage_type());
         }

         if (success) {
            params.put("sign_up_status", "success");
         } else if (message != null && message.contains("昵称已存在")) {
            params.put("sign_up_status", "name_existed");
         } else {
            params.put("sign_up_status", "failed");
         }

         EventTracker.getInstance().onEvent("finish_sign_up", params);
      } catch (JSONException e) {
         e.printStackTrace();
      }

   }

   /**
    * After a toast, returns false without saving when the network check fails. Otherwise it sends
    * sourceId as the background uri, sourceName as the avatar uri, the trimmed name with newline
    * characters removed, the gender and the trimmed signature; a name typed over two lines as Ann
    * and Lee is sent as AnnLee.
    */
   @Override
   protected boolean checkNetworkAndModify() {
      if (!NetworkUtils.c(this)) {
         ToastManager.showResId(this, R.string.login_network_unavailable);
         return false;
      } else {
         this.presenter.saveUserInfo(this.sourceId, this.sourceName, this.usernameInput.getText().toString().trim().replaceAll("\\n", ""), this.gender, this.signatureInput.getText().toString().trim());
         return true;
      }
   }

   /**
    * Dismisses the progress dialog, reports success and calls updateMySelf, then returns
    * avatar_uri, name, signature and gender with RESULT_OK; the name is cleaned the same way as
    * when it was sent.
    */
   @Override
   public void onModifySelfSuccess() {
      if (this.progressDialog.isShowing()) {
         this.progressDialog.dismiss();
      }

      this.reportSignUpStatus(true, "");
      PersonService_Proxy.INSTANCHE.updateMySelf();
      ToastManager.showCentered(this, "保存成功");
      Intent data = new Intent();
      data.putExtra("avatar_uri", this.avatarUrl);
      data.putExtra("name", this.usernameInput.getText().toString().trim().replaceAll("\\n", ""));
      data.putExtra("signature", this.signatureInput.getText().toString().trim());
      data.putExtra("gender", this.gender);
      this.setResult(-1, data);
      this.finish();
   }

   /**
    * Leaves the screen open so the user can try again; the server message is shown only while the
    * app is in the foreground.
    */
   @Override
   public void onModifySelfFail(String message) {
      if (this.progressDialog.isShowing()) {
         this.progressDialog.dismiss();
      }

      this.reportSignUpStatus(false, message);
      if (AppContext.getInstance().isForeground()) {
         ToastManager.showCentered(this, message);
      }

   }

   /**
    * Also keeps the uri in sourceName, which checkNetworkAndModify sends as the avatar uri.
    */
   @Override
   protected void setAvatarUrl(String uri) {
      super.setAvatarUrl(uri);
      this.sourceName = uri;
   }

   /**
    * Also keeps the uri in sourceId, which checkNetworkAndModify sends as the background uri.
    */
   @Override
   protected void setBackgroundUrl(String uri) {
      super.setBackgroundUrl(uri);
      this.sourceId = uri;
   }

   /**
    * Left empty, so calls through this activity do nothing; updateMyInfo calls the base version
    * explicitly.
    */
   @Override
   protected void releasePreviousActivity() {
   }

   /**
    * Brackets the base onCreate with start and end trace calls for page monitoring.
    */
   @Override
   public void onCreate(Bundle savedInstanceState) {
      PageInstrumentation.onAction("com.wellavio.android.module.login.modify.ModifyMySelfActivity", "onCreate");
      ActivityInstrumentation.onTrace("com.wellavio.android.module.login.modify.ModifyMySelfActivity", "onCreate", true);
      super.onCreate(savedInstanceState);
      ActivityInstrumentation.onTrace("com.wellavio.android.module.login.modify.ModifyMySelfActivity", "onCreate", false);
   }

   @Override
   public void onResume() {
      PageInstrumentation.onAction("com.wellavio.android.module.login.modify.ModifyMySelfActivity", "onResume");
      ActivityInstrumentation.onTrace("com.wellavio.android.module.login.modify.ModifyMySelfActivity", "onResume", true);
      super.onResume();
      ActivityInstrumentation.onTrace("com.wellavio.android.module.login.modify.ModifyMySelfActivity", "onResume", false);
   }

   /**
    * Only the start trace is recorded for the focus change.
    */
   @Override
   public void onWindowFocusChanged(boolean hasFocus) {
      ActivityInstrumentation.onTrace("com.wellavio.android.module.login.modify.ModifyMySelfActivity", "onWindowFocusChanged", true);
      super.onWindowFocusChanged(hasFocus);
   }
}
