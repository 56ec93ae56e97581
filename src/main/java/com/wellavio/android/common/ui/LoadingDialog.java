/*
 * Builds its whole layout in code in the constructor: a vertically centred horizontal row holding
 * a default spinner, then a text view whose text setMessage replaces.
 */
package com.wellavio.android.common.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Modal progress dialog: a spinner and a message line. setMessage may be called before or while
 * it shows.
 */
public class LoadingDialog extends Dialog {
    private final TextView messageView;

    public LoadingDialog(Context context) {
        super(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER_VERTICAL);
        // 16 dp converted to pixels by screen density, e.g. 32 px at density 2.0; the same value
        // also separates the message from the spinner.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        content.addView(new ProgressBar(context));
        messageView = new TextView(context);
        messageView.setPadding(padding, 0, 0, 0);
        content.addView(messageView);
        setContentView(content);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }
}
