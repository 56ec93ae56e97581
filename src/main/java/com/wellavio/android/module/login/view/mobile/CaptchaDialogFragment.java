/*
 * Shows a non-cancelable alert dialog with a picture captcha, a refresh control and a text field,
 * and reports the user's actions through a CaptchaListener. Callers can pass image data and an
 * error message to showCaptcha at any time. The values are stored in fields and only pushed into
 * the views between onStart and onStop, and onStart replays the latest values. onCreateDialog
 * builds the views, while onStart takes over the positive button so that a confirm click checks
 * the input instead of closing the dialog.
 */
package com.wellavio.android.module.login.view.mobile;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellavio.android.common.callback.EventTracker;
import com.wellavio.android.module.login.R;
import com.wellavio.android.module.login.constants.LoginConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class CaptchaDialogFragment extends DialogFragment {

    /**
     * Latest captcha image as Base64 text and latest error message, kept so onStart can redraw
     * them once the dialog becomes visible.
     */
    private String captchaImageBase64;
    private String errorMessage;

    private CaptchaListener listener;
    private ImageView captchaImage;
    private View changeButton;
    private EditText captchaEdit;
    private TextView errorText;
    private View promptView;
    /**
     * True only between onStart and onStop; showCaptcha writes to the views only while it is set.
     */
    private boolean isShowing;

    public interface CaptchaListener {
        public void onRefreshPicCaptchaClick();

        public void onPicCaptchaConfirmClick(String captcha);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside taps cannot close the dialog; it closes through the negative
        // button or dismiss().
        setCancelable(false);
    }

    public void setListener(CaptchaListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Keeps the keyboard up so the captcha can be typed right away.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        View view = super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);
        View captchaView = getActivity().getLayoutInflater().inflate(R.layout.mobile_input_captcha_dialog, null);
        captchaImage = (ImageView) captchaView.findViewById(R.id.captcha);
        changeButton = captchaView.findViewById(R.id.change_btn);
        captchaEdit = (EditText) captchaView.findViewById(R.id.captcha_edit);
        errorText = (TextView) captchaView.findViewById(R.id.error);
        promptView = captchaView.findViewById(R.id.prompt);
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onRefreshPicCaptchaClick();
                }
            }
        });
        builder.setView(captchaView);
        // The null listener is replaced in onStart, where the positive button gets its own click
        // handler. That handler does not dismiss the dialog, so an empty or wrong entry leaves it
        // open.
        builder.setPositiveButton(R.string.label_ok, null);
        builder.setNegativeButton(R.string.cancel, null);
        // The shown event is logged each time the dialog is built, not each time showCaptcha
        // refreshes the image.
        logCaptchaShown();
        AlertDialog dialog = builder.create();
        return dialog;
    }

    public void showCaptcha(String base64, String msg) {
        captchaImageBase64 = base64;
        errorMessage = msg;
        // While the dialog is hidden the values are only stored; onStart calls back into this
        // method with them.
        if (!isShowing) {
            return;
        }

        if (captchaImage != null) {
            // Each new image clears the previous entry.
            captchaEdit.setText("");
            ViewGroup.LayoutParams captchaLayoutParams = captchaImage.getLayoutParams();
            try {
                byte[] decodedString = Base64.decode(captchaImageBase64, Base64.NO_PADDING);
                // An image that cannot be decoded yields no bitmap, so the size check below throws
                // and the catch collapses the image to zero height.
                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                captchaImage.setImageBitmap(decodedByte);
                if (decodedByte.getWidth() > 0 && decodedByte.getHeight() > 0) {
                    // Width comes from a fixed dimension and height keeps the bitmap's aspect
                    // ratio using integer division; for example, a 300 px width and a 150 x 50
                    // bitmap give 300 * 50 / 150 = 100 px.
                    captchaLayoutParams.width = getResources().getDimensionPixelSize(R.dimen.capture_image_width);
                    captchaLayoutParams.height = captchaLayoutParams.width * decodedByte.getHeight() / decodedByte.getWidth();
                } else {
                    captchaLayoutParams.height = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
                captchaLayoutParams.height = 0;
            }
        }
        // An empty or null message shows the normal prompt. Any non-empty message swaps in the
        // error line, filled with a fixed prompt string rather than the message text.
        if (TextUtils.isEmpty(errorMessage)) {
            promptView.setVisibility(View.VISIBLE);
            errorText.setVisibility(View.GONE);
        } else {
            promptView.setVisibility(View.GONE);
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(R.string.input_captcha_prompt);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        isShowing = true;
        // Replays the values stored while the dialog was hidden.
        showCaptcha(captchaImageBase64, errorMessage);
        final AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            // AlertDialog creates its buttons while it is shown, so they can only be reached here,
            // after super.onStart.
            Button positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // An empty entry shows an inline error and keeps the dialog open;
                        // otherwise the text goes to the listener, which decides whether to
                        // dismiss.
                        if (TextUtils.isEmpty(captchaEdit.getText().toString())) {
                            promptView.setVisibility(View.GONE);
                            errorText.setText(R.string.error_captcha_empty);
                            errorText.setVisibility(View.VISIBLE);
                        } else {
                            listener.onPicCaptchaConfirmClick(captchaEdit.getText().toString());
                        }
                    } else {
                        dismiss();
                    }
                }
            });
            DisplayMetrics dimension = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dimension);
            // The dialog takes three quarters of the screen width; a 1080 px screen gives 810 px.
            int dialogWidth = (int) (dimension.widthPixels * 0.75);
            dialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (errorText != null) {
            // Hides the error line but keeps its space in the layout.
            errorText.setVisibility(View.INVISIBLE);
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onStop() {
        super.onStop();
        isShowing = false;
    }

    /**
     * Sends a pic_capture_result event tagged with the action source and the login platform. The
     * platform falls back to "phone_number" when the user key is empty.
     */
    private void logCaptchaShown() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action_source", LoginConstants.mobileKey);
            jsonObject.put("login_platform", TextUtils.isEmpty(LoginConstants.userKey) ? "phone_number" : LoginConstants.userKey);
            EventTracker.getInstance().onEvent("pic_capture_result", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
