/*
 * Bottom-anchored, full-width dialog for writing a comment or a reply to a comment. The draft text
 * and the id of its target are held in static fields, so they outlive the dialog. A later dialog
 * restores that draft only when its target matches the stored id. While text is typed, the post
 * button is enabled only for trimmed text of 1 to 500 characters. Posting hands the trimmed text
 * and the reply target to the listener, then dismisses. `setReply` and `setReplyTo` must be called
 * before the dialog is first shown, because `onCreate` reads them to pick the hint and decide on
 * the draft.
 */
package com.wellavio.android.common.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.wellavio.android.common.R;
import com.wellavio.android.common.ui.SimpleTextWatcher;
import com.wellavio.android.common.ui.ToastManager;
import com.wellavio.android.model.ClientItem;
import com.wellavio.android.model.Comment;

public class CommentDialog extends Dialog {
    private EditText commentInput;
    private View postButton;
    private OnPostListener postListener;
    private Activity activity;
    private int draftLength;
    private Boolean isReply = false;
    private Comment replyTo;
    private int maxHeight = (int) (Resources.getSystem().getDisplayMetrics().heightPixels * 0.75);
    /**
     * Static, so it survives across dialog instances; `onStop` sets it to the comment id or item
     * id that the current draft belongs to.
     */
    public static long lastCommentId;
    /**
     * Shared trimmed draft. It is rewritten on every text change and cleared when a dialog opens
     * for a different target.
     */
    public static String draftText;
    private ClientItem item;


    public CommentDialog(Activity activity, OnPostListener postCommentListener,ClientItem item) {
        super(activity, R.style.dialog_comment);
        this.activity = activity;
        this.postListener = postCommentListener;
        this.item=item;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_comment);
        getWindow().setGravity(Gravity.BOTTOM);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the window spans the screen width and
        // sizes to its content height.
        getWindow().setLayout(-1, -2);
        this.commentInput = ((EditText)findViewById(R.id.et_post));
        if (this.isReply && this.replyTo != null && this.replyTo.getUser_info() != null) {
            this.commentInput.setHint("回复 @" + this.replyTo.getUser_info().getScreen_name());
        }
        this.postButton = findViewById(R.id.tv_post);

        // 本地保存了草稿
        if (!TextUtils.isEmpty(draftText) && ((isReply && replyTo != null && lastCommentId == replyTo.getId())||(!isReply && lastCommentId == item.getItem_id()))) {
            commentInput.setText(draftText);
            commentInput.setSelection(draftText.length());
            // A restored draft longer than 500 characters is shown but cannot be posted until it
            // is shortened.
            if (draftText.length() > 500) {
                ToastManager.showResId(activity, R.string.detail_post_length_to_long);
                postButton.setEnabled(false);
            } else {
                postButton.setEnabled(true);
            }
        } else {
            // 对话框中不显示草稿
            draftText = null;
        }

        commentInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Length is measured after trimming, so text made only of spaces counts as empty
                // and keeps the button disabled.
                String charSequence = s.toString().trim();
                if (charSequence.length() > 500) {//超过长度
                    // 是否要显示长度超限提示
                    if (postButton.isEnabled() || draftLength == 0) {
                        ToastManager.showResId(activity, R.string.detail_post_length_to_long);
                    }
                    postButton.setEnabled(false);
                } else if (charSequence.length() == 0) {// 输入为0
                    postButton.setEnabled(false);
                } else {
                    postButton.setEnabled(true);
                }
                draftText = charSequence;
                draftLength = charSequence.length();
            }
        });
        postButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (postListener != null) {
                    // `replyTo` is null for a top-level comment. The dialog is dismissed even when
                    // no listener is set.
                    postListener.onPost(commentInput.getText().toString().trim(), replyTo);
                }
                dismiss();
            }
        });
        commentInput.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                int[] location = new int[2];
                commentInput.getLocationOnScreen(location);
            }
        });

    }


    @Override
    public void show() {
        super.show();
        // The host activity is notified only if it implements `OnShowPostCommentListener`; other
        // activities get a plain show.
        if (activity instanceof OnShowPostCommentListener) {
            ((OnShowPostCommentListener) activity).onShowPostComment();
        }
    }

    public void setReply(Boolean isReply) {
        this.isReply = isReply;
    }

    public void setReplyTo(Comment replyTo) {
        this.replyTo = replyTo;
    }

    @Override
    protected void onStop() {
        // This picks the target from `replyTo` alone, while the restore check in `onCreate` also
        // looks at `isReply`.
        if (replyTo != null) {
            lastCommentId = replyTo.getId();
        } else {
            lastCommentId = item.getItem_id();
        }
        super.onStop();
    }

    /**
     * Receives the trimmed comment text and the comment being replied to, or null.
     */
    public interface OnPostListener {
        void onPost(String str, Comment comment);
    }

    public interface OnShowPostCommentListener {
        void onShowPostComment();
    }



}
