/*
 * Runs a phone verification-code screen with four single-character boxes that are filled left to
 * right. A text watcher advances currentIndex as each box is filled, and updateCaptchaFocus makes
 * only the box at that index focusable. Once all four are filled, it checks a 10-minute window
 * stored in SharedPreferences and passes the joined code to the host activity through
 * CaptchaCallback. The delete key steps back one box, and a posted per-second runnable counts down
 * until resending is allowed. activity is assigned only in onActivityCreated and preferences in
 * onAttach, so the listeners depend on both lifecycle steps having run.
 */
package com.wellavio.android.module.login.view.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.common.utility.Logger;
import com.wellavio.android.auto.FeedbackService_Proxy;
import com.wellavio.android.common.callback.EventTracker;
import com.wellavio.android.common.ui.SimpleTextWatcher;
import com.wellavio.android.common.ui.ToastManager;
import com.wellavio.android.common.ui.dialog.AlertDialogBuilder;
import com.wellavio.android.module.login.R;
import com.wellavio.android.module.login.constants.LoginConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class InputMobileCaptchaFragment extends com.bytedance.ies.uikit.base.a_2 {
    private String countryCode;
    private String mobileNumber;
    private View backButton;
    private TextView mobileNumberText;
    /**
     * Exactly four boxes; every loop here hard-codes 4 to match this array.
     */
    private EditText[] captchaInputs = new EditText[4];
    private TextView resendView;
    /**
     * Seconds left before resend is allowed; the clickListener blocks resending while it is above
     * 0.
     */
    private int resendCountdown;
    private TextView loginProblemView;
    private Activity activity;
    /**
     * Index of the single box that currently accepts input, kept in 0..3 by updateCaptchaFocus.
     */
    private int currentIndex = 0;
    private Handler handler;
    private boolean active; //Activity是否激活
    private SharedPreferences preferences;
    private LinearLayout voiceCodeLayout;
    /**
     * Epoch seconds when the voice-code dialog was last shown; starting at 0 lets the first click
     * through.
     */
    private long lastVoiceSendTime = 0L;

    /**
     * Fires for every box, including when the key listener clears the previous box; a length of 0
     * then only refocuses the box at the already decremented index.
     */
    private TextWatcher captchaTextWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            // A box holding one character counts as filled: it gets the filled background, and
            // focus moves to the next index (4 after the last box, which triggers submission).
            if (editable.toString().length() == 1) {
                Logger.d("InputMobileCaptchaFragment", "afterTextChanged edit text " + currentIndex + " text is " + editable.toString());
                captchaInputs[currentIndex].setBackground(activity.getDrawable(R.drawable.bg_mobile_code));
                currentIndex++;
                updateCaptchaFocus(currentIndex);
            } else {
                updateCaptchaFocus(currentIndex);
            }
        }
    };

    private View.OnKeyListener captchaKeyListener = new View.OnKeyListener() {
        // Whether the focused box was already empty at key-down, so key-up can tell a delete that
        // emptied a box from a delete on an empty box.
        private boolean wasEmptyBeforeKey;

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            // Always returns false so the EditText still performs its own deletion. Example: with
            // all four filled and currentIndex 3, key-down records false, the box is cleared, and
            // key-up disables its background without stepping back; a second delete then moves to
            // box 2 and clears it.
            if(keyCode == KeyEvent.KEYCODE_DEL) {
                if(event.getAction() == KeyEvent.ACTION_UP) {
                    Logger.i("InputMobileCaptchaFragment", "enter delete key");
                    // Box 0 has no previous box to step back to.
                    if(currentIndex <= 0) {
                        return false;
                    }
                    if(TextUtils.isEmpty(captchaInputs[currentIndex].getText().toString())) {
                        // delete key and current input is empty
                        if(activity != null) {
                            captchaInputs[currentIndex].setBackground(activity.getDrawable(R.drawable.bg_input_code_disable));
                        }
                        if(currentIndex > 0 && wasEmptyBeforeKey) {
                            captchaInputs[--currentIndex].setText("");
                        }
                    }
                } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    wasEmptyBeforeKey = TextUtils.isEmpty(captchaInputs[currentIndex].getText().toString());
                }
            }
            return false;
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int viewId = view.getId();

            if(R.id.tv_resend == viewId) {
                // Resending is refused until the countdown in startResendCountdown reaches 0.
                if (resendCountdown > 0) {
                    ToastManager.showResId(activity, R.string.try_later_while_sending_captcha);
                } else {
                    ((CaptchaCallback) activity).onResendCaptchaClick(false);
                }
            } else if(R.id.btn_back == viewId) {
                getActivity().onBackPressed();
            } else if(R.id.login_problem == viewId) {
                FeedbackService_Proxy.INSTANCE.openFeedBack(getActivity(), 2);
            } else if(R.id.send_voice_code == viewId) {
                // Throttled to one voice request per 60 seconds, compared in whole seconds.
                if (System.currentTimeMillis() / 1000 - lastVoiceSendTime <= 60) {
                    ToastManager.showCentered(activity, "稍后再试");
                    return;
                }
                // The bold span covers the entire title string.
                SpannableStringBuilder builder = new SpannableStringBuilder(getString(R.string.voice_captcha));
                builder.setSpan(new StyleSpan(Typeface.BOLD), 0, getString(R.string.voice_captcha).length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                new AlertDialogBuilder(activity, R.style.CustomAlertDialog)
                        .setTitle(builder)
                        .setMessage(getString(R.string.voice_content))
                        .setPositiveButton(R.string.i_know, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                ((CaptchaCallback) activity).onResendCaptchaClick(true);
                            }
                        })
                        .show();
                // The timestamp is taken when the dialog is shown, not when the button is pressed.
                lastVoiceSendTime = System.currentTimeMillis() / 1000;
            }
        }
    };

    /**
     * Consumes touches on every box except the current one (returns true), so tapping cannot move
     * entry out of order; the current box gets normal handling.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            int viewId = view.getId();
            if(viewId == R.id.edit_captcha_0) {
                return currentIndex != 0;
            } else if (viewId == R.id.edit_captcha_1) {
                return currentIndex != 1;
            } else if (viewId == R.id.edit_captcha_2) {
                return currentIndex != 2;
            } else if (viewId == R.id.edit_captcha_3) {
                return currentIndex != 3;
            }
            return false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            countryCode = bundle.getString("country_code");
            mobileNumber = bundle.getString("mobile_number");
            // Defaults to 10 seconds when the argument is absent; with no arguments at all the
            // countdown stays 0 and resend is allowed at once.
            resendCountdown = bundle.getInt("mobile_captcha_expire", 10);
        }
        reportVerificationLaunch();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_input_mobile_captcha, null);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        backButton = view.findViewById(R.id.btn_back);
        voiceCodeLayout = (LinearLayout) view.findViewById(R.id.send_voice_code);
        voiceCodeLayout.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        mobileNumberText = (TextView) view.findViewById(R.id.tv_mobile_number);
        captchaInputs[0] = (EditText) view.findViewById(R.id.edit_captcha_0);
        captchaInputs[1] = (EditText) view.findViewById(R.id.edit_captcha_1);
        captchaInputs[2] = (EditText) view.findViewById(R.id.edit_captcha_2);
        captchaInputs[3] = (EditText) view.findViewById(R.id.edit_captcha_3);
        resendView = (TextView) view.findViewById(R.id.tv_resend);

        // The number is shown via HTML formatting with a space after the country code.
        mobileNumberText.setText(Html.fromHtml(getString(R.string.send_captcha_to_mobile_number, getFormattedMobileNumber())));
        for(EditText editText : captchaInputs) {
            editText.addTextChangedListener(captchaTextWatcher);
            editText.setOnKeyListener(captchaKeyListener);
            editText.setOnTouchListener(touchListener);
        }

        // Starts with box 0 as the only focusable box.
        updateCaptchaFocus(currentIndex);
        startResendCountdown();
        resendView.setOnClickListener(clickListener);

        loginProblemView = (TextView) view.findViewById(R.id.login_problem);
        loginProblemView.setOnClickListener(clickListener);
    }

    /**
     * Each tick stops once the fragment is no longer active, so a detached fragment stops updating
     * its views. Example: starting at 60, the label shows 60, then 59 a second later, and so on;
     * at 50 the voice-code option appears, and at 0 the label switches to the complete text and
     * becomes clickable. Starting at 50 or below, the voice option never appears from here.
     */
    private void startResendCountdown() {
        resendView.setText(getString(R.string.resend_captcha, resendCountdown));
        resendView.setEnabled(false);
        resendView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!active) {
                    return;
                }
                resendCountdown--;
                if (resendCountdown > 0) {
                    resendView.setText(getString(R.string.resend_captcha, resendCountdown));
                    resendView.postDelayed(this, 1000);
                } else {
                    resendView.setText(getString(R.string.resend_captcha_complete));
                    resendView.setEnabled(true);
                }
                // Checked after the decrement, so the voice option appears exactly on the tick
                // that reaches 50.
                if(resendCountdown == 50) {
                    voiceCodeLayout.setVisibility(View.VISIBLE);
                }
            }
        }, 1000);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        active = true;
        handler = new Handler(Looper.getMainLooper());
        // Highlights the first box as the active one once the activity is available.
        captchaInputs[0].setBackground(activity.getDrawable(R.drawable.bg_mobile_code));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Writing the timestamp here starts the 10-minute window that updateCaptchaFocus checks;
        // commit writes synchronously.
        if (preferences == null) {
            preferences = context.getSharedPreferences("check_expire_time", Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("time", System.currentTimeMillis());
        editor.commit();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the flag stops the countdown runnable on its next tick.
        active = false;
        (((MobileAccountActivity)activity)).clearSign();
    }

    /**
     * Clears all boxes and returns to box 0, for example after an expired code.
     */
    public void resetCaptchaInputs() {
        for(int i = 0; i < 4; i++) {
            // The watcher is detached while clearing so setText("") does not re-run the focus
            // logic, then reattached below.
            captchaInputs[i].removeTextChangedListener(captchaTextWatcher);
            captchaInputs[i].setText("");
            if(i != 0) {
                captchaInputs[i].setFocusable(false);
                captchaInputs[i].setFocusableInTouchMode(false);
                captchaInputs[i].setBackground(activity.getDrawable(R.drawable.bg_input_code_disable));
            } else {
                captchaInputs[i].setFocusable(true);
                captchaInputs[i].setFocusableInTouchMode(true);
                captchaInputs[i].requestFocus();
                captchaInputs[i].setBackground(activity.getDrawable(R.drawable.bg_mobile_code));
            }
        }
        for(EditText editText : captchaInputs) {
            editText.addTextChangedListener(captchaTextWatcher);
        }
        currentIndex = 0;
    }

    /**
     * Values below 0 are clamped to 0, and 0..3 make only that box focusable. At 4 or more the
     * code is submitted, or reset if expired.
     */
    private void updateCaptchaFocus(int index) {
        Logger.i("InputMobileCaptchaFragment", "setMobileCaptchaEnable index is " + index);
        if( index < 0) {
            currentIndex = 0;
        } else if(index >= 4) {
            if (activity instanceof CaptchaCallback) {
                // The code expires 600000 ms (10 minutes) after the time stored in onAttach or
                // updateResendState. A missing timestamp defaults to now, giving an elapsed time
                // of 0 so it never expires.
                if (System.currentTimeMillis() - preferences.getLong("time", System.currentTimeMillis()) > 600000L) {
                    // 超时
                    ToastManager.showResId(activity, R.string.expire);
                    resetCaptchaInputs();
                    return;
                }
                // The code is the four box texts joined in order, for example "1", "2", "3", "4"
                // gives "1234".
                StringBuilder captchaTotalBuilder = new StringBuilder();
                for (int i = 0; i < 4; i++) {
                    captchaTotalBuilder.append(captchaInputs[i].getText().toString());
                }
                ((CaptchaCallback) activity).onFinishInputCaptcha(captchaTotalBuilder.toString());
            }
            // Parks the index on the last box so a following delete starts there; the expired
            // branch returns earlier because the reset already set it to 0.
            currentIndex = 3;
        } else if (index >= 0) {
            for (int i = 0; i < 4; i++) {
                if (i != index) {
                    captchaInputs[i].setFocusable(false);
                    captchaInputs[i].setFocusableInTouchMode(false);
                } else {
                    captchaInputs[index].setFocusable(true);
                    captchaInputs[index].setFocusableInTouchMode(true);
                    captchaInputs[index].requestFocus();
                }
            }
        }
    }

    /**
     * A new code was sent, so the expiry window restarts. With hasVoiceCode the event is reported.
     * Otherwise the countdown restarts from internal seconds.
     */
    public void updateResendState(int internal, boolean hasVoiceCode) {
        // preferences is set in onAttach, so before attachment the window is not restarted.
        if (preferences != null) {
            preferences.edit().putLong("time", System.currentTimeMillis()).commit();
        }
        if(!hasVoiceCode) {
            resendCountdown = internal;
            startResendCountdown();
        } else {
            reportVoiceCodeClick();
        }
    }

    /**
     * Assumes mobileNumber starts with countryCode and is at least as long. Example: country code
     * "+12" and number "+12345678" give "+12 345678". An empty number returns "".
     */
    private String getFormattedMobileNumber() {
        if(TextUtils.isEmpty(mobileNumber)) {
            return "";
        } else {
            return mobileNumber.substring(0, countryCode.length()) + " " + mobileNumber.substring(countryCode.length(), mobileNumber.length());
        }
    }

    private void reportVerificationLaunch() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action_source", LoginConstants.mobileKey);
            // Falls back to "phone_number" when no user key is set; the same payload shape is used
            // for the voice-code event.
            jsonObject.put("login_platform", TextUtils.isEmpty(LoginConstants.userKey) ? "phone_number" : LoginConstants.userKey);
            EventTracker.getInstance().onEvent("verification_launch", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void reportVoiceCodeClick() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action_source", LoginConstants.mobileKey);
            jsonObject.put("login_platform", TextUtils.isEmpty(LoginConstants.userKey) ? "phone_number" : LoginConstants.userKey);
            EventTracker.getInstance().onEvent("click_voice_code", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The host activity must implement this: the resend and voice buttons cast to it without
     * checking, while submission checks with instanceof first.
     */
    public interface CaptchaCallback {
        void onFinishInputCaptcha(String captcha);
        /**
         * isVoice is true only from the voice-code dialog, and false from the resend button.
         */
        void onResendCaptchaClick(boolean isVoice);
    }
}
