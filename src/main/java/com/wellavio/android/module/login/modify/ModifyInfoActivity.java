/*
 * Runs a profile-edit screen where the user sets a nickname, a signature and an avatar image and
 * then saves them through a ModifySelfPresenter. An image goes through these steps in order:
 * chooseImage opens the chooser service, the weakly held listener passes back the first picked
 * media, cropImage starts a crop screen with request code 1, onActivityResult reads the cropped
 * file from cacheDir, and uploadImage hands it to the presenter. onUploadedAvatar stores the
 * returned URL, and the Save button only submits once a nickname and avatarUrl are present. The
 * chooserType and uploading fields carry state between these steps. Two text watchers cap the
 * nickname and signature lengths while the user types.
 */
package com.wellavio.android.module.login.modify;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.bytedance.apm.agent.instrumentation.ActivityInstrumentation;
import com.bytedance.apm.agent.instrumentation.PageInstrumentation;
import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.common.utility.collection.b_2;
import com.bytedance.common.utility.io.FileUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.wellavio.android.auto.ChooserService_Proxy;
import com.wellavio.android.auto.GalleryService_Proxy;
import com.wellavio.android.auto.PersonService_Proxy;
import com.wellavio.android.auto.SettingService_Proxy;
import com.wellavio.android.auto.autochooser.ChooserCallback;
import com.wellavio.android.common.AppContext;
import com.wellavio.android.common.callback.EventTracker;
import com.wellavio.android.common.settings.SettingsKeys;
import com.wellavio.android.common.ui.BaseActivity;
import com.wellavio.android.common.ui.LoadingDialog;
import com.wellavio.android.common.ui.ToastManager;
import com.wellavio.android.common.ui.slide.SlideActivity;
import com.wellavio.android.model.event.AccountModifyEvent;
import com.wellavio.android.module.login.R;
import com.wellavio.android.module.login.constants.LoginConstants;
import com.ss.android.sdk.eventbus.BusProvider;
import com.ss.android.socialbase.mediamanager.MediaModel;

import logging.core.Logger2;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own presenter listener: the upload and save outcomes arrive in onUploadedAvatar,
 * onModifySelfSuccess and onModifySelfFail.
 */
public class ModifyInfoActivity extends SlideActivity implements ModifySelfListener {
    public static final String TAG = "ModifyInfoActivity";
    private Context context;
    /**
     * Save-button colours; updateSaveButton switches between the enabled and disabled pairs, and
     * findPreviousActivity starts with the disabled pair.
     */
    int enabledTextColor;
    int disabledTextColor;
    int enabledButtonColor;
    int disabledButtonColor;
    /**
     * The *Uri fields hold local file URIs of the cropped previews, while the *Url fields hold the
     * values returned by a successful upload; only avatarUrl decides whether saving is allowed.
     */
    protected String avatarUri;
    protected String backgroundUri;
    protected String avatarUrl;
    protected String backgroundUrl;
    protected TextView saveButton;
    protected EditText usernameInput;
    protected EditText signatureInput;
    protected SimpleDraweeView avatarView;
    protected SimpleDraweeView backgroundView;
    protected LoadingDialog progressDialog;
    protected ModifySelfPresenter presenter;
    private String cropperFolder = "groupcropper";
    private String cropperSubfolder = "groupcropper";
    /**
     * Both crop types write to this same file name inside cacheDir, so each crop overwrites the
     * previous one.
     */
    private String avatarFileName = "avatar.data";
    /**
     * Last signature accepted by SignatureWatcher; restoreSignature puts this text back into the
     * field when an edit breaks a limit.
     */
    protected String signatureText = "";
    protected ChooserService_Proxy chooserService;
    /**
     * Static and holding only a WeakReference, so a chooser that outlives the screen does not keep
     * the activity alive; a cleared reference drops the selection.
     */
    private static class AvatarChooserListener implements ChooserCallback {
        private WeakReference<ModifyInfoActivity> activityRef;
        /**
         * Tells the activity which slot the picked image is for; chooseImage resets it before each
         * chooser launch.
         */
        private int chooserType = CHOOSER_TYPE_AVATAR;
        public AvatarChooserListener(ModifyInfoActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        public void setChooserType(int type) {
            this.chooserType = type;
        }

        @Override
        public void onChooserCreate() {
        }

        @Override
        public void onMediaSelected(BaseActivity baseActivity, List<MediaModel> medias) {
            // Only the first media item is used, and nothing is forwarded once the activity has
            // been collected.
            if (!b_2.a(medias) && this.activityRef != null && this.activityRef.get() != null) {
                ((ModifyInfoActivity)this.activityRef.get()).onMediaSelected(this.chooserType, medias.get(0));
            }

        }

        @Override
        public void onActivityAttached(BaseActivity baseActivity) {
        }

        @Override
        public void onStop() {
        }

        @Override
        public void onStart() {
        }

        @Override
        public Pair<String, Boolean> checkMedia(MediaModel mediaModel) {
            return null;
        }

        @Override
        public boolean shouldFinishOnSelect() {
            return true;
        }

        @Override
        public boolean shouldFinishAfterCapture() {
            return true;
        }
    }

    /**
     * Save runs validation and submission; both the avatar image and the text link below it open
     * the avatar chooser.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.save) {
                ModifyInfoActivity.this.submitProfile();
                // The profile badge setting is cleared on every Save tap, even when submitProfile
                // rejects the input.
                SettingService_Proxy.INSTANCE.setLocalSettingValue(ModifyInfoActivity.this, SettingsKeys.showProfileRedBadge, false);
            } else if (id == R.id.avatar || id == R.id.tv_modify_avatar) {
                ModifyInfoActivity.this.chooseImage(CHOOSER_TYPE_AVATAR);
            }

        }
    };

    /**
     * Values stored in chooserType; any value other than CHOOSER_TYPE_BACKGROUND is handled as the
     * avatar.
     */
    public static final int CHOOSER_TYPE_AVATAR = 1;
    public static final int CHOOSER_TYPE_BACKGROUND = 2;
    /**
     * Set in onMediaSelected and read later by cropImage, uploadImage and onUploadedAvatar, so it
     * must stay unchanged until the upload result arrives.
     */
    private int chooserType;

    private AvatarChooserListener avatarChooserListener;

    /**
     * Directory the crop screen writes into and onActivityResult reads from; the two must match
     * for the cropped file to be found.
     */
    private String cacheDir;

    protected void onCreate(Bundle savedInstanceState) {
        PageInstrumentation.onAction("com.wellavio.android.module.login.modify.ModifyInfoActivity", "onCreate");
        ActivityInstrumentation.onTrace("com.wellavio.android.module.login.modify.ModifyInfoActivity", "onCreate", true);
        super.onCreate(savedInstanceState);
        this.context = this;
        // All view and presenter setup happens in getPreviousPair, which subclasses can override.
        this.getPreviousPair();
        ActivityInstrumentation.onTrace("com.wellavio.android.module.login.modify.ModifyInfoActivity", "onCreate", false);
    }

    /**
     * Order matters: the colour fields must be set before findPreviousActivity paints the Save
     * button, and the input fields must be found before the watchers are attached.
     */
    protected void getPreviousPair() {
        this.presenter = new ModifySelfPresenter(this);
        this.presenter.setListener(this);
        this.enabledTextColor = Color.parseColor("#ffffff");
        this.disabledTextColor = Color.parseColor("#bbbbbb");
        this.enabledButtonColor = this.getResources().getColor(R.color.life_common_green);
        this.disabledButtonColor = Color.parseColor("#f4f4f4");
        this.findPreviousActivity();
        this.findViewById(R.id.tv_modify_avatar).setOnClickListener(this.clickListener);
        this.avatarView = (SimpleDraweeView)this.findViewById(R.id.avatar);
        this.usernameInput = (EditText)this.findViewById(R.id.username);
        this.signatureInput = (EditText)this.findViewById(R.id.signature);
        this.avatarView.setOnClickListener(this.clickListener);
        this.progressDialog = new LoadingDialog(this);
        this.progressDialog.setCanceledOnTouchOutside(true);
        // Uses the external cache only when it exists; otherwise the path from the helper call is
        // used.
        File externalCacheDir = this.getExternalCacheDir();
        if (externalCacheDir != null && externalCacheDir.exists()) {
            this.cacheDir = externalCacheDir.toString();
        } else {
            this.cacheDir = FileUtils.a(this);
        }
        this.releasePreviousActivity();
        this.bindUsernameWatcher();
    }

    /**
     * Binds the Save button and starts it in the disabled colours until a nickname and avatar are
     * present.
     */
    protected void findPreviousActivity() {
        this.saveButton = (TextView)this.findViewById(R.id.save);
        this.saveButton.setOnClickListener(this.clickListener);
        this.saveButton.setTextColor(this.disabledTextColor);
        this.saveButton.setBackgroundColor(this.disabledButtonColor);
    }

    /**
     * SignatureWatcher is attached both as text watcher and key listener, so delete-key releases
     * also refresh signatureText.
     */
    protected void releasePreviousActivity() {
        this.signatureInput.addTextChangedListener(this.signatureWatcher);
        this.signatureInput.setOnKeyListener(this.signatureWatcher);
    }

    protected void bindUsernameWatcher() {
        this.usernameInput.addTextChangedListener(this.nicknameWatcher);
    }

    /**
     * Checks run in order: nickname is required first, then an uploaded avatar URL, then the
     * network; the soft keyboard is hidden and the progress dialog shown only after the save
     * request has been sent.
     */
    protected void submitProfile() {
        if (TextUtils.isEmpty(this.usernameInput.getText().toString().trim())) {
            ToastManager.showResId(this, R.string.nickname_not_set);
        } else if (TextUtils.isEmpty(this.avatarUrl)) {
            ToastManager.showResId(this, R.string.image_not_set);
        } else if (this.checkNetworkAndModify()) {
            ((InputMethodManager)this.getSystemService("input_method")).hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 2);
            this.progressDialog.setMessage("正在保存");
            this.progressDialog.show();
        }
    }

    /**
     * Returns false without calling the presenter when offline; newlines are stripped from the
     * nickname, and -1 is passed in the fourth argument of saveUserInfo.
     */
    protected boolean checkNetworkAndModify() {
        if (!NetworkUtils.c(this)) {
            ToastManager.showResId(this, R.string.login_network_unavailable);
            return false;
        } else {
            this.presenter.saveUserInfo(this.backgroundUrl, this.avatarUrl, this.usernameInput.getText().toString().trim().replaceAll("\\n", ""), -1, this.signatureInput.getText().toString().trim());
            return true;
        }
    }

    /**
     * Ignored while an upload is pending, so chooserType cannot change before onUploadedAvatar
     * reads it.
     */
    protected void chooseImage(int chooseType) {
        if (this.uploading) {
            return;
        }
        if (this.chooserService == null) {
            chooserService = ChooserService_Proxy.INSTANCE;
        }
        if (this.avatarChooserListener == null) {
            this.avatarChooserListener = new AvatarChooserListener(this);
        }
        this.avatarChooserListener.setChooserType(chooseType);
        // The same listener instance is reused, so setChooserType just before this call decides
        // the slot for this selection.
        this.chooserService.selectSingleForCrop(this, 1, this.getString(R.string.app_name), this.avatarChooserListener, null, false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify_info;
    }

    /**
     * isEnableBackPressed returns false here, so back presses are swallowed unless a subclass
     * overrides it.
     */
    public void onBackPressed() {
        if (this.isEnableBackPressed()) {
            super.onBackPressed();
            this.setResult(0);
        }

    }

    private MediaModel selectedMedia;

    /**
     * Remembers the slot so that the later crop result and upload know where the image belongs.
     */
    private void onMediaSelected(int chooserType, MediaModel media) {
        this.selectedMedia = media;
        this.chooserType = chooserType;
        if (this.selectedMedia != null) {
            this.cropImage(Uri.fromFile(new File(this.selectedMedia.getFilePath())));
        }

    }

    /**
     * Rounds to the nearest pixel; for example 335dp at density 2.0 gives 335 × 2.0 + 0.5 = 670.5,
     * truncated to 670.
     */
    protected int dpToPx(float dpi) {
        float scale = this.getResources().getDisplayMetrics().density;
        return (int)(dpi * scale + 0.5F);
    }

    /**
     * Background crops use a 335×210dp frame and avatar crops a square 335×335dp frame; both use
     * request code 1, which onActivityResult matches.
     */
    private void cropImage(Uri uri) {
        if (uri == null) {
            return;
        }
        if (this.chooserType == CHOOSER_TYPE_BACKGROUND) {
            GalleryService_Proxy.INSTANCE.goToCropImageActivityForResult(this, 1, this.dpToPx(335.0F), this.dpToPx(210.0F), uri.toString(), this.cacheDir, this.avatarFileName, true);
        } else {
            GalleryService_Proxy.INSTANCE.goToCropImageActivityForResult(this, 1, this.dpToPx(335.0F), this.dpToPx(335.0F), uri.toString(), this.cacheDir, this.avatarFileName, false);
        }

    }

    /**
     * Only request code 1 is handled; a result of 0 (cancelled) leaves the current image
     * untouched.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == 0) {
                return;
            }

            // The cropped image is read from the fixed path cacheDir/avatarFileName rather than
            // from the result intent.
            File file = new File(this.cacheDir + "/" + this.avatarFileName);
            if (!file.exists()) {
                ToastManager.showResId(this, R.string.image_not_exist);
                return;
            }

            this.uploadImage(file);
            return;
        }
    }

    /**
     * Stops quietly when the file is missing and shows a toast when offline; otherwise the local
     * preview is shown right away, before the upload result arrives.
     */
    private void uploadImage(File file) {
        if (file == null) {
            return;
        }
        if (!file.exists()) {
            return;
        }
        if (!NetworkUtils.c(this)) {
            ToastManager.showResId(this, R.string.network_available_error);
            return;
        }

        String imagePath = file.getAbsolutePath();
        if (!TextUtils.isEmpty(imagePath)) {
            // Blocks chooseImage until onUploadedAvatar clears the flag.
            this.uploading = true;
            if (this.chooserType == CHOOSER_TYPE_BACKGROUND) {
                // The background preview is only updated when a background view has been assigned.
                if (this.backgroundView != null) {
                    this.backgroundView.setImageURI(Uri.fromFile(file));
                    this.backgroundUri = Uri.fromFile(file).toString();
                }
            } else {
                this.avatarView.setImageURI(Uri.fromFile(file));
                this.avatarUri = Uri.fromFile(file).toString();
            }

            this.presenter.uploadAvatar(this, imagePath);
        }

        this.progressDialog.setMessage("正在上传");
        this.progressDialog.show();
    }

    /**
     * True from the start of an upload until its outcome is handled.
     */
    private boolean uploading;

    /**
     * Stores the returned image under the slot held in chooserType; a failed upload clears that
     * slot's URL, which keeps Save disabled for the avatar.
     */
    public void onUploadedAvatar(boolean success, String image) {
        this.uploading = false;
        if (success) {
            if (this.chooserType == CHOOSER_TYPE_BACKGROUND) {
                this.setBackgroundUrl(image);
            } else {
                this.setAvatarUrl(image);
            }
        } else if (this.chooserType == CHOOSER_TYPE_BACKGROUND) {
            this.backgroundUrl = null;
        } else {
            this.avatarUrl = null;
        }

        // Repaints the Save button because avatarUrl may have just become set or been cleared.
        this.updateSaveButton(this.usernameInput.getText().toString().trim(), this.signatureInput.getText().toString().trim(), this.avatarUrl, this.backgroundUrl);
        if (this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }

    }

    protected void setAvatarUrl(String url) {
        this.avatarUrl = url;
    }

    protected void setBackgroundUrl(String url) {
        this.backgroundUrl = url;
    }

    /**
     * Posts an account-change event for the current user, then returns RESULT_OK (-1) with the
     * uploaded avatar URL, the nickname without newlines and the trimmed signature before closing.
     */
    public void onModifySelfSuccess() {
        if (this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }

        BusProvider.a.a(new AccountModifyEvent(PersonService_Proxy.INSTANCHE.getMyUserId()));
        Intent intent = new Intent();
        intent.putExtra("avatar_uri", this.avatarUrl);
        intent.putExtra("name", this.usernameInput.getText().toString().trim().replaceAll("\\n", ""));
        intent.putExtra("signature", this.signatureInput.getText().toString().trim());
        this.trackSignUpFinish(true);
        this.setResult(-1, intent);
        this.finish();
    }

    /**
     * The raw error is shown only in debug mode; in all cases the failure is tracked and the
     * screen stays open for another try.
     */
    public void onModifySelfFail(String error) {
        if (this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }

        if (AppContext.getInstance().isDebugMode()) {
            ToastManager.showCentered(this, error);
        }
        this.trackSignUpFinish(false);
    }

    protected void onDestroy() {
        super.onDestroy();
        this.presenter.release();
    }

    /**
     * Builds the finish_sign_up event from the LoginConstants keys and the outcome; a
     * JSONException only prints a stack trace and skips the event.
     */
    private void trackSignUpFinish(boolean isSuccess) {
        JSONObject args = new JSONObject();

        try {
            args.put("action_source", LoginConstants.mobileKey);
            // Falls back to "phone_number" when no user key is set.
            args.put("login_platform", TextUtils.isEmpty(LoginConstants.userKey)?"phone_number":LoginConstants.userKey);
            if (isSuccess) {
                args.put("sign_up_status", "success");
            } else {
                args.put("sign_up_status", "failed");
            }
            EventTracker.getInstance().onEvent("finish_sign_up", args);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isEnableBackPressed() {
        return false;
    }

    /**
     * Enabled when the nickname is non-empty and an avatar URL exists; the signature and
     * background arguments do not affect the result.
     */
    protected void updateSaveButton(String username, String sign, String avatar, String back) {
        if (username != null && username.length() > 0 && avatar != null) {
            this.saveButton.setTextColor(this.enabledTextColor);
            this.saveButton.setBackgroundColor(this.enabledButtonColor);
        } else {
            this.saveButton.setTextColor(this.disabledTextColor);
            this.saveButton.setBackgroundColor(this.disabledButtonColor);
        }

    }

    public void onResume() {
        PageInstrumentation.onAction("com.wellavio.android.module.login.modify.ModifyInfoActivity", "onResume");
        ActivityInstrumentation.onTrace("com.wellavio.android.module.login.modify.ModifyInfoActivity", "onResume", true);
        super.onResume();
        ActivityInstrumentation.onTrace("com.wellavio.android.module.login.modify.ModifyInfoActivity", "onResume", false);
    }


    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityInstrumentation.onTrace("com.wellavio.android.module.login.modify.ModifyInfoActivity", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }
    /**
     * Limits the signature to three visible lines and 100 units, reverting any edit that goes over
     * either limit.
     */
    class SignatureWatcher implements TextWatcher, View.OnKeyListener {
        private boolean warningShown;
        private int changeStart;
        private int newTextLength;

        SignatureWatcher() {
        }

        /**
         * Records where the edit starts and how many characters it inserts; afterTextChanged uses
         * these to spot deletions and place the cursor.
         */
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            this.changeStart = start;
            this.newTextLength = after;
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /**
         * Removes this watcher while resetting the text, because setText would otherwise call
         * afterTextChanged again.
         */
        private void restoreSignature() {
            String changedText = ModifyInfoActivity.this.signatureText;
            Logger2.tag("ModifyInfoActivity").log("get mSignatureVal: " + ModifyInfoActivity.this.signatureText);
            ModifyInfoActivity.this.signatureInput.removeTextChangedListener(this);
            ModifyInfoActivity.this.signatureInput.setText(changedText);
            int editTextCursor = ModifyInfoActivity.this.signatureInput.getText().length();
            // Puts the cursor back at the edit start, capped at the text length; for example a
            // restored 10-character text with an edit at 4 puts the cursor at 4, but a 3-character
            // text puts it at 3.
            ModifyInfoActivity.this.signatureInput.setSelection(editTextCursor > this.changeStart ? this.changeStart : editTextCursor);
            ModifyInfoActivity.this.signatureInput.addTextChangedListener(this);
        }

        /**
         * Refreshes the Save button on every change, then checks the limits only for edits that
         * insert text.
         */
        public void afterTextChanged(Editable s) {
            String changedText = s.toString();
            StringBuilder validText = new StringBuilder();
            int i = 0;
            String newText = s.toString();
            ModifyInfoActivity.this.updateSaveButton(ModifyInfoActivity.this.usernameInput.getText().toString().trim(), newText, ModifyInfoActivity.this.avatarUrl, ModifyInfoActivity.this.backgroundUrl);
            if (this.newTextLength != 0) {
                // More than three rendered lines reverts to the last accepted text instead of
                // trimming.
                if (ModifyInfoActivity.this.signatureInput.getLineCount() > 3) {
                    if (!this.warningShown) {
                        this.warningShown = true;
                        ToastManager.showResId(ModifyInfoActivity.this, R.string.signature_max_line);
                        this.warningShown = false;
                    }

                    this.restoreSignature();
                } else {
                    // ASCII characters count as one unit, all others as two
                    for(int units = 0; i < changedText.length(); ++i) {
                        if (changedText.codePointAt(i) < 128) {
                            ++units;
                        } else {
                            units += 2;
                        }

                        if (units > 100) {
                            if (!this.warningShown) {
                                this.warningShown = true;
                                ToastManager.showResId(ModifyInfoActivity.this, R.string.signature_max_length);
                                this.warningShown = false;
                            }
                            break;
                        }

                        validText.append(changedText.charAt(i));
                    }

                    String validString = validText.toString();
                    // Text that was cut short by the unit limit is not saved; the field goes back
                    // to the last accepted signature.
                    if (!changedText.equals(validString)) {
                        this.restoreSignature();
                    } else {
                        ModifyInfoActivity.this.signatureText = validString;
                    }

                    Logger2.tag("ModifyInfoActivity").log("mSignatureVal: " + ModifyInfoActivity.this.signatureText);
                }
            } else {
                // A pure deletion (no characters inserted) is always accepted.
                ModifyInfoActivity.this.signatureText = changedText;
            }
        }

        /**
         * Returns false so the key event still reaches the EditText.
         */
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // On delete key release, sync the stored signature with the field
            if (keyCode == 67 && event.getAction() == 1 && !TextUtils.isEmpty(ModifyInfoActivity.this.signatureText) && ModifyInfoActivity.this.signatureText.length() > 0) {
                ModifyInfoActivity.this.signatureText = ModifyInfoActivity.this.signatureInput.getText().toString();
            }

            return false;
        }
    }

    private ModifyInfoActivity.SignatureWatcher signatureWatcher = new ModifyInfoActivity.SignatureWatcher();
    /**
     * Caps the nickname at 30 units by trimming the text instead of reverting; for example 15
     * non-ASCII characters make 30 units and are kept, while a 16th character reaches 32 and is
     * dropped.
     */
    private TextWatcher nicknameWatcher = new TextWatcher() {
        private boolean warningShown;
        private int changeStart;
        private int newTextLength;

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            this.changeStart = start;
            this.newTextLength = after;
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            String changedText = s.toString();
            StringBuilder validText = new StringBuilder();
            int i = 0;
            // Newlines are removed before the Save-button check, so a nickname made only of
            // newlines counts as empty.
            String newText = s.toString().replaceAll("\\n", "");
            ModifyInfoActivity.this.updateSaveButton(newText, ModifyInfoActivity.this.signatureInput.getText().toString().trim(), ModifyInfoActivity.this.avatarUrl, ModifyInfoActivity.this.backgroundUrl);
            // Deletions skip the limit check, as in SignatureWatcher.
            if (this.newTextLength != 0) {
                // ASCII characters count as one unit, all others as two
                for(int units = 0; i < changedText.length(); ++i) {
                    if (changedText.codePointAt(i) < 128) {
                        ++units;
                    } else {
                        units += 2;
                    }

                    if (units > 30) {
                        if (!this.warningShown) {
                            this.warningShown = true;
                            ToastManager.showResId(ModifyInfoActivity.this, R.string.username_max_length);
                            this.warningShown = false;
                        }
                        break;
                    }

                    validText.append(changedText.charAt(i));
                }

                String validString = validText.toString();
                // Replaces the text with the trimmed prefix and puts the cursor at its end;
                // setText runs this watcher again, and the shorter text then passes the check.
                if (!changedText.equals(validString)) {
                    int editTextCursor = validString.length();
                    ModifyInfoActivity.this.usernameInput.setText(validString);
                    ModifyInfoActivity.this.usernameInput.setSelection(editTextCursor);
                }
            }
        }
    };

}
