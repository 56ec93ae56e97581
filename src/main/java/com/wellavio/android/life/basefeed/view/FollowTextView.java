/*
 * Follow button whose followed state lives in the view's activated flag, written by setFollowed
 * and read by isFollowed. A click first requires login and opens the login screen otherwise. When
 * already followed it asks for confirmation and calls the listener with false only on the positive
 * button; when not followed it calls the listener with true at once. The view never changes its
 * own state on click, so the listener has to call setFollowed to update it.
 */
package com.wellavio.android.life.basefeed.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

import com.wellavio.android.auto.LoginService_Proxy;
import com.wellavio.android.auto.PersonService_Proxy;
import com.wellavio.android.common.ui.dialog.AlertDialogBuilder;
import com.wellavio.android.life.basefeed.R;

public class FollowTextView extends AppCompatTextView implements View.OnClickListener {
    private OnConfirmFollowListener listener = null;

    public interface OnConfirmFollowListener {
        void onConfirmFollow(View view, boolean z);
    }

    public FollowTextView(Context context) {
        super(context);
        init();
    }

    public FollowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FollowTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Starts unfollowed and handles its own clicks; 17 is Gravity.CENTER.
     */
    private void init() {
        setFollowed(false);
        setBackgroundResource(R.drawable.bg_follow);
        setGravity(17);
        setOnClickListener(this);
    }

    public void setFollowed(boolean followed) {
        setActivated(followed);
        if (followed) {
            setText(R.string.followed);
            setTextColor(Color.parseColor("#929292"));
            return;
        }
        setText(R.string.follow);
        setTextColor(Color.parseColor("#00b570"));
    }

    public boolean isFollowed() {
        return isActivated();
    }

    public void setOnFollowConfirmedListener(OnConfirmFollowListener listener) {
        this.listener = listener;
    }

    /**
     * getContext() has to be an Activity here, because it is cast to open the login screen.
     */
    private boolean checkLogin() {
        if (PersonService_Proxy.INSTANCHE.isLogin()) {
            return true;
        }
        LoginService_Proxy.INSTANCE.goToLoginActivity((Activity) getContext(), "click_user_follow", "detail", "detail");
        return false;
    }

    @Override
    public void onClick(View v) {
        if (checkLogin()) {
            if (isFollowed()) {
                // The negative button passes null, so it only closes the dialog and the listener
                // is not called.
                new AlertDialogBuilder(getContext(), R.style.CustomAlertDialog).setMessage(getContext().getString(R.string.ensure_unfollow_user_tip)).setPositiveButton(R.string.ensure_not_follow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (FollowTextView.this.listener != null) {
                            FollowTextView.this.listener.onConfirmFollow(FollowTextView.this, false);
                        }
                    }
                }).setNegativeButton(R.string.cancel_not_follow, null).show();
            } else if (this.listener != null) {
                this.listener.onConfirmFollow(this, true);
            }
        }
    }
}
