package com.wellavio.android.common.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;

/** AlertDialog builder whose dialogs take the given theme (e.g. R.style.CustomAlertDialog). */
public class AlertDialogBuilder extends AlertDialog.Builder {
    public AlertDialogBuilder(Context context, int themeResId) {
        super(context, themeResId);
    }
}
