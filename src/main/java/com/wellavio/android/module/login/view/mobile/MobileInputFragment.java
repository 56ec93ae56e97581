/*
 * Collects a phone number and country code for login, registration, phone binding or phone change,
 * and passes them to the host activity when Next is tapped. As the number is typed, it is
 * reformatted into groups of three, four and four digits and cached in inputText. updateNextButton
 * then restyles the Next button and the clear icon from that cache. A precheck chain built in
 * onActivityCreated checks the number against the current country code before any hand-off, and
 * register mode also requires the protocol box to be ticked. The host must be a
 * MobileAccountActivity, whose flags choose the title layout, while title taps animate between
 * login and register modes.
 */
package com.wellavio.android.module.login.view.mobile;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellavio.android.auto.SettingService_Proxy;
import com.wellavio.android.common.ShareConfig;
import com.wellavio.android.common.settings.SettingsKeys;
import com.wellavio.android.common.ui.SimpleTextWatcher;
import com.wellavio.android.common.ui.ToastManager;
import com.wellavio.android.module.login.R;
import com.wellavio.android.module.login.constants.LoginConstants;
import com.wellavio.android.module.login.precheck.PrecheckChain;
import com.wellavio.android.module.login.impl.LoginService;
import com.wellavio.android.module.login.model.CountryPhonePrefix;
import com.wellavio.android.module.login.view.third.QQAuthorizeActivity;
import com.wellavio.android.module.login.view.third.WXAuthorizeActivity;
import com.wellavio.android.module.login.view.third.WeiboAuthorizeActivity;

import org.json.JSONObject;

public class MobileInputFragment extends com.bytedance.ies.uikit.base.a_2 implements View.OnClickListener {

    /**
     * Login mode is the default; register mode shows the protocol checkbox and requires it to be
     * ticked before Next proceeds.
     */
    private boolean isLoginMode = true;
    /**
     * Set from the fragment_mode argument; when true and no bind or change flow is active, the
     * screen opens in register mode.
     */
    private boolean isFragmentMode = false;
    private Activity activity;

    /**
     * Both flags are read back in initViews; passing fragmentIsFirst as false hides the register
     * title.
     */
    public static MobileInputFragment newInstance(boolean isFragmentMode, boolean fragmentIsFirst) {
        Bundle args = new Bundle();
        args.putBoolean("fragment_mode", isFragmentMode);
        args.putBoolean("fragment_is_first", fragmentIsFirst);
        MobileInputFragment fragment = new MobileInputFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private View backButton;
    private TextView registerTitle, loginTitle,countryName ,countryNumber ,title ,currentPhone;
    private ImageView wxArea, qqArea, weiboArea, protocolAgree, countryArrow, clearButton;
    private LinearLayout titleArea, thirdPartyArea;
    private EditText mobileInput;
    private TextView nextButton, protocolText;

    private String accountInfoKey = "account_info";
    private String mobileNumberKey = "mobile_number";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_input_mobile_number, null);
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        // The step reads countryCode and the field at check time, so later country changes apply
        // without rebuilding the chain. For +86, the trimmed text must start with 1 and have 11
        // characters once spaces are removed; "138 0013 8000" gives 11 and passes. Any other code
        // needs only three characters, spaces included.
        validator = PrecheckChain.create(activity).addStep(new PrecheckChain.PrecheckStep() {
            @Override
            public boolean isSatisfied() {
                String mobileNumber = mobileInput.getText().toString().trim();
                if (countryCode.equals("+86")) {
                    if (mobileNumber.startsWith("1") && mobileNumber.replace(" ", "").length() == 11) {
                        return true;
                    }
                }else{
                    if (mobileNumber.length() >= 3) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void repair(Context context) {
                // Shown whenever the step above fails.
                ToastManager.showResId(context, R.string.error_mobile_number_msg);
            }
        });
        // Default code, set after the views exist; both the step and updateNextButton compare
        // against it, so it has to be set before input arrives.
        countryCode = "+86";
    }

    private void initViews(View view){
        backButton = view.findViewById(R.id.btn_back);
        titleArea = (LinearLayout) view.findViewById(R.id.area_title);
        registerTitle = (TextView) view.findViewById(R.id.register_title);
        loginTitle = (TextView) view.findViewById(R.id.login_title);
        title = (TextView) view.findViewById(R.id.tv_title);
        currentPhone = (TextView) view.findViewById(R.id.tv_curr_phone);
        thirdPartyArea = (LinearLayout) view.findViewById(R.id.third_area);
        countryName = (TextView) view.findViewById(R.id.tv_country);
        countryArrow = (ImageView) view.findViewById(R.id.iv_country_selete_down);
        countryNumber = (TextView) view.findViewById(R.id.tv_country_number);
        wxArea = (ImageView) view.findViewById(R.id.iv_wx_area);
        qqArea = (ImageView) view.findViewById(R.id.iv_qq_area);
        weiboArea = (ImageView) view.findViewById(R.id.iv_weibo_area);

        backButton.setOnClickListener(this);
        loginTitle.setOnClickListener(this);
        registerTitle.setOnClickListener(this);
        countryName.setOnClickListener(this);
        countryNumber.setOnClickListener(this);
        countryArrow.setOnClickListener(this);
        wxArea.setOnClickListener(this);
        qqArea.setOnClickListener(this);
        weiboArea.setOnClickListener(this);

        clearButton = (ImageView) view.findViewById(R.id.clear_number);
        clearButton.setOnClickListener(this);
        clearButton.setVisibility(View.GONE);

        // Missing settings fall back to an empty object and each flag defaults to true. An icon is
        // therefore hidden only when its flag is false or the accompanying package-name check
        // returns false.
        JSONObject config = SettingService_Proxy.INSTANCE.getValue(SettingsKeys.LIFE_LOGIN_SETTING, new JSONObject());
        if (config != null && config.optBoolean(SettingsKeys.LIFE_LOGIN_WX, true) && com.ss.android.common.util.d.b(getActivity(), "com.tencent.mm")) {
            wxArea.setVisibility(View.VISIBLE);
        }

        if (config != null && config.optBoolean(SettingsKeys.LIFE_LOGIN_WB, true) && com.ss.android.common.util.d.b(getActivity(), "com.sina.weibo")) {
            weiboArea.setVisibility(View.VISIBLE);
        }
        // This icon is shown when any one of four package names passes the check.
        if (config != null && config.optBoolean(SettingsKeys.LIFE_LOGIN_QQ, true) && (com.ss.android.common.util.d.b(getActivity(), "com.tencent.mobileqq") || com.ss.android.common.util.d.b(getActivity(), "com.tencent.minihd.qq") || com.ss.android.common.util.d.b(getActivity(), "com.qzone") || com.ss.android.common.util.d.b(getActivity(), "com.tencent.tim"))) {
            qqArea.setVisibility(View.VISIBLE);
        }

        mobileInput = (EditText) view.findViewById(R.id.edit_mobile_number);
        mobileInput.requestFocus();
        // Returning false lets the field still handle the touch normally; the listener only makes
        // the cursor visible again.
        mobileInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mobileInput.setCursorVisible(true);
                }
                return false;
            }
        });

        nextButton = (TextView) view.findViewById(R.id.ic_next);
        protocolText = (TextView) view.findViewById(R.id.tv_protocol);
        protocolAgree = (ImageView) view.findViewById(R.id.iv_protocol_agree);

        mobileInput.addTextChangedListener(textWatcher);
        nextButton.setOnClickListener(this);
        protocolText.setOnClickListener(this);
        protocolAgree.setOnClickListener(this);
        // Without arguments the fragment stays in login mode with both titles shown.
        if (getArguments() != null) {
            isFragmentMode = getArguments().getBoolean("fragment_mode", false);
            if (!getArguments().getBoolean("fragment_is_first", true)) {
                registerTitle.setVisibility(View.GONE);
            }
        }
        // The host is cast to MobileAccountActivity. Bind and change flows hide the mode titles
        // and third-party icons and show a single heading instead. The bind flag is checked first,
        // so it wins when both flags are set.
        if (((MobileAccountActivity) getActivity()).mIsThirdLogin) {
            title.setText(this.getString(R.string.bind_phone));
            title.setVisibility(View.VISIBLE);
            currentPhone.setVisibility(View.GONE);
            thirdPartyArea.setVisibility(View.GONE);
            titleArea.setVisibility(View.GONE);
        }else if(((MobileAccountActivity) getActivity()).mIsUnbind) {
            title.setText(this.getString(R.string.change_phone));
            title.setVisibility(View.VISIBLE);
            // The current-number line appears only when the old number is known, with a label put
            // in front of it.
            if( ((MobileAccountActivity) getActivity()).mOldPhoneNumber != null) {
                currentPhone.setVisibility(View.VISIBLE);
                currentPhone.setText("当前手机号 " + ((MobileAccountActivity) getActivity()).mOldPhoneNumber);
            }
            thirdPartyArea.setVisibility(View.GONE);
            titleArea.setVisibility(View.GONE);
        } else if (isFragmentMode) {
            // 注册登录转换的动画初始效果
            loginTitle.setTextSize(16);
            // Fragment mode opens on register: sizes are set directly rather than by scaling, so
            // register shows at 36 and login at 16 without animation.
            loginTitle.setTextColor(getResources().getColor(R.color.warm_grey));
            registerTitle.setTextSize(36);
            registerTitle.setTextColor(getResources().getColor(R.color.life_font_color));
            registerTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            registerTitle.setText(getResources().getString(R.string.register));
            loginTitle.setText(getResources().getString(R.string.login));
            isLoginMode = false;

            // 初始化checkbox
            updateProtocolView();

        } else {
            registerTitle.setText(getResources().getString(R.string.register));
            loginTitle.setText(getResources().getString(R.string.login));
            isLoginMode = true;
        }
    }

    public interface OnGoNextClickListener {
        public void onGoNextClick(String countryCode, String mobileNumber);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (R.id.btn_back == id) {
            getActivity().onBackPressed();
        } else if (R.id.tv_protocol == id) {
            LoginService.INSTANCE.startBrowser(activity, "https://pages.example/protocol.html","用户协议");
        } else if (R.id.ic_next == id) {
            // Next proceeds only when the precheck chain passes. Register mode without a ticked
            // box then gets a toast. Otherwise the host receives the code and the number as
            // formatted, spaces included, but only if it implements OnGoNextClickListener.
            if (validator.check()) {
                // 注册时，如果没有勾选协议
                if (!isLoginMode && !protocolAgree.isSelected()) {
                    ToastManager.showResId(getActivity(), R.string.protocol_unagree_toast);
                } else if (activity instanceof OnGoNextClickListener) {
                    ((OnGoNextClickListener) activity).onGoNextClick(countryCode, mobileInput.getText().toString());
                }
            }
        } else if (R.id.iv_protocol_agree == id) {
            // The selected state doubles as the agreement flag read by the Next check, and the
            // background image follows it.
            if (protocolAgree.isSelected()) {
                protocolAgree.setSelected(false);
                protocolAgree.setBackgroundResource(R.drawable.protocol_unselect);
            } else {
                protocolAgree.setSelected(true);
                protocolAgree.setBackgroundResource(R.drawable.protocol_selected);
            }
        } else if (R.id.iv_country_selete_down == id || R.id.tv_country == id || R.id.tv_country_number == id) {
            Intent intent = new Intent(getActivity(), CountrySelectActivity.class);
            // Launched from the activity, so the result goes to the activity with request code 10,
            // not to this fragment.
            getActivity().startActivityForResult(intent, requestCode);
        } else if (R.id.iv_qq_area == id) {
            startQqAuthorize();
            // The host activity is finished right after each authorization start.
            activity.finish();
        } else if (R.id.iv_weibo_area == id) {
            startWeiboAuthorize();
            activity.finish();
        } else if (R.id.iv_wx_area == id) {
            startWxAuthorize();
            activity.finish();
        } else if (R.id.register_title == id) {
            switchToRegister();
        } else if (R.id.login_title == id) {
            switchToLogin();
        } else if (R.id.clear_number == id) {
            // setText also fires the watcher; this explicit update hides the clear icon and greys
            // Next from the emptied cache.
            mobileInput.setText("");
            updateNextButton();
        }
    }

    /**
     * The input is cleared because the length rules differ between +86 and other codes. The new
     * prefix drives the next precheck and button update.
     */
    public void onCountrySelected(CountryPhonePrefix countryPhonePrefix) {
        countryCode = countryPhonePrefix.getCountryPhonePrefix();
        countryName.setText(countryPhonePrefix.getCountryThumName());
        countryNumber.setText(countryPhonePrefix.getCountryPhonePrefix());
        mobileInput.setText("");
        updateNextButton();
    }

    /**
     * Text sizes are set exactly as in switchToRegister (login 36, register 16) and only the scale
     * differs. Returning both scales to 1 leaves login visibly at 36 and register at 16.
     */
    private void switchToLogin() {
        loginTitle.setTextSize(36);
        registerTitle.setTextSize(16);
        float scale = 1;
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(registerTitle, "scaleX", scale);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(registerTitle, "scaleY", scale);

        AnimatorSet set = new AnimatorSet();
        set.play(scaleX).with(scaleY);
        set.setDuration(200);
        set.start();
        registerTitle.setTextColor(getResources().getColor(R.color.warm_grey));
        registerTitle.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

        scale = 1;
        scaleX = ObjectAnimator.ofFloat(loginTitle, "scaleX", scale);
        scaleY = ObjectAnimator.ofFloat(loginTitle, "scaleY", scale);
        set = new AnimatorSet();
        set.play(scaleX).with(scaleY);
        set.setDuration(200);
        set.start();
        loginTitle.setTextColor(getResources().getColor(R.color.life_font_color));
        loginTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        isLoginMode = true;

        updateProtocolView();
    }

    private void switchToRegister() {
        loginTitle.setTextSize(36);
        registerTitle.setTextSize(16);
        // Register text is 16 and is scaled by 36/16 = 2.25 around its bottom-right corner to look
        // like 36. Login text is 36 and is scaled by 0.44 around its left edge to look like about
        // 15.8, so the two appear to swap sizes.
        float scale = 36f / 16;
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(registerTitle, "scaleX", scale);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(registerTitle, "scaleY", scale);
        registerTitle.setPivotX(registerTitle.getWidth());
        registerTitle.setPivotY(registerTitle.getHeight());
        AnimatorSet set = new AnimatorSet();
        set.play(scaleX).with(scaleY);
        set.setDuration(200);
        set.start();
        registerTitle.setTextColor(getResources().getColor(R.color.life_font_color));
        registerTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        scale = 0.44f;
        scaleX = ObjectAnimator.ofFloat(loginTitle, "scaleX", scale);
        scaleY = ObjectAnimator.ofFloat(loginTitle, "scaleY", scale);
        loginTitle.setPivotX(0);
        loginTitle.setPivotY(loginTitle.getHeight() * 0.56f);
        set = new AnimatorSet();
        set.play(scaleX).with(scaleY);
        set.setDuration(200);
        set.start();
        loginTitle.setTextColor(getResources().getColor(R.color.warm_grey));
        loginTitle.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

        isLoginMode = false;
        updateProtocolView();
    }


    /**
     * Rebuilds the text so that positions 3 and 8 hold spaces, giving "xxx xxxx xxxx". Setting the
     * text re-enters this method, and that second pass stops because the formatted text reformats
     * to itself.
     */
    private TextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if(s == null || s.length() == 0){
                return;
            }
            // 将号码格式化为 xxx xxxx xxxx
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < s.length(); i++) {
                // Spaces are dropped except at indexes 3 and 8. When the builder reaches 4 or 9
                // characters and the last one is not a space, a space is inserted before it;
                // typing "1380" builds "138", then "1380", which becomes "138 0".
                if (i == 3 || i == 8 || s.charAt(i) != ' ') {
                    sb.append(s.charAt(i));
                    if ((sb.length() == 4 || sb.length() == 9) && sb.charAt(sb.length() - 1) != ' ') {
                        sb.insert(sb.length() - 1, ' ');
                    }
                }
            }

            if (!sb.toString().equals(s.toString())) {
                // Typing the fourth digit gives start 3 and before 0, so index starts at 4; the
                // space now at position 3 adds one, and the cursor lands at 5, after the digit.
                // Deleting the space in "138 0" (start 3, before 1) reformats "1380" back to "138
                // 0", and index drops to 3, before the space.
                int index = start + 1;
                if (start < sb.length() && sb.charAt(start) == ' ') {
                    if (before == 0) {
                        index++;
                    } else {
                        index--;
                    }
                } else {
                    if (before == 1) {
                        index--;
                    }
                }

                mobileInput.setText(sb.toString());
                // Capped at the new length so the cursor never goes past the end.
                mobileInput.setSelection(Math.min(index, sb.length()));
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The formatted text, spaces included, is cached for updateNextButton.
            inputText = editable.toString();
            updateNextButton();
        }
    };


    private String inputText = "";

    private void updateNextButton() {
        // Lengths count spaces, so for +86 a length of 13 means 11 digits plus two spaces, while
        // other codes accept 3 to 13 characters. This only changes colors; the precheck still
        // decides what happens on Next.
        if ((countryCode.equals("+86") && inputText.length() == 13) || (!countryCode.equals("+86") && inputText.length() <= 13 && inputText.length() > 2)) {// 国外手机号最长13位
            nextButton.setBackgroundColor(getResources().getColor(R.color.life_common_green));
            nextButton.setTextColor(getResources().getColor(R.color.white));
        } else {
            nextButton.setBackgroundColor(getResources().getColor(R.color.bg_bottom_bar_disable));
            nextButton.setTextColor(getResources().getColor(R.color.login_go_next_enable));
        }

        if (TextUtils.isEmpty(inputText)) {
            clearButton.setVisibility(View.GONE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Request code for the country picker, used on the host activity.
     */
    private int requestCode = 10;
    private String countryCode;
    private PrecheckChain validator;


    /**
     * Login mode shows the login terms and hides the checkbox. Register mode shows the register
     * terms and the checkbox, which keeps its last selected state.
     */
    private void updateProtocolView() {
        if (isLoginMode) {
            protocolText.setText(R.string.login_protocol);
            protocolAgree.setVisibility(View.GONE);
        } else {
            protocolText.setText(R.string.register_protocol);
            protocolAgree.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 开始进行微信授权
     */
    private void startWxAuthorize() {
        Intent intent = new Intent(getActivity(), WXAuthorizeActivity.class);
        intent.putExtra("platform", ShareConfig.Companion.getWeixinChannel());
        intent.putExtra("action_source", LoginConstants.mobileKey);
        // All three authorization starts use request code 100 and the same action source; only the
        // target activity and the platform channel differ.
        startActivityForResult(intent, 100);
    }

    /**
     * 开始进行QQ授权
     */
    private void startQqAuthorize() {
        Intent intent = new Intent(getActivity(), QQAuthorizeActivity.class);
        intent.putExtra("platform", ShareConfig.Companion.getQzoneChannel());
        intent.putExtra("action_source", LoginConstants.mobileKey);
        startActivityForResult(intent, 100);
    }

    /**
     * 开始进行新浪微博授权
     */
    private void startWeiboAuthorize() {
        Intent intent = new Intent(getActivity(), WeiboAuthorizeActivity.class);
        intent.putExtra("platform", ShareConfig.Companion.getSinaWeiboChannel());
        intent.putExtra("action_source", LoginConstants.mobileKey);
        startActivityForResult(intent, 100);
    }
}
