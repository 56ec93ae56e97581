/*
 * Shows text buttons in a vertical LinearLayout inside a dialog that sits at the bottom of the
 * screen, unless the dialog is constructed with Gravity.CENTER. The showButtons* methods form a
 * chain that ends in showButtonsWithTitle. That method turns resource ids into labels and colors,
 * rebuilds the container through addButtons, and then shows the dialog. Each button carries its
 * index as a tag, and one shared click listener turns that tag into a call on the current
 * ActionSheetListener before dismissing. Window size, gravity and the transparent background are
 * applied in onCreate, after the container is set as content.
 */
package com.wellavio.android.common.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.common.utility.DeviceUtils;
import com.wellavio.android.common.R;

/**
 * 底部弹窗
 */
public class ActionSheetDialog extends Dialog {

    /**
     * Requested gravity; applyWindowLayout overwrites any value other than Gravity.CENTER with
     * Gravity.BOTTOM.
     */
    private int gravity;

    private Context context;
    /**
     * Built once in the constructor and reused as the content view; addButtons empties and refills
     * it on every show call.
     */
    private LinearLayout container;
    /**
     * Receives clicks for the buttons of the latest showButtons* call; may be null, in which case
     * clicks only dismiss the dialog.
     */
    private ActionSheetListener listener;

    public interface ActionSheetListener {
        /**
         * which is the zero-based index into the buttons array passed to the showButtons* call
         * that built the sheet.
         */
        void onClick(View view, int which);
        /**
         * Called only for the extra cancel row added when showCancelButton is true.
         */
        void onCancel();
    }

    public ActionSheetDialog(Context context) {
        this(context, Gravity.BOTTOM);
    }

    public ActionSheetDialog(Context context, int gravity) {
        super(context);

        this.gravity = gravity;
        this.context = context;

        container = createContainer();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(container);
        // Runs after setContentView so the window already hosts the container; Dialog runs
        // onCreate once, on the first show, so later show calls keep this layout.
        applyWindowLayout();
    }

    private void applyWindowLayout() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        // A centered sheet wraps its width and fills the height; every other gravity becomes a
        // full-width sheet at the bottom that wraps its height.
        if (gravity == Gravity.CENTER) {
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        } else {
            gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }

        window.setAttributes(lp);
        window.setGravity(gravity);
        // Clearing the decor view's padding lets the rows reach the screen edges, and the
        // transparent background leaves only the rows visible.
        window.getDecorView().setPadding(0, 0, 0, 0);

        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public void show() {
        // The default show displays OK and Cancel with no listener, so either button only
        // dismisses; both are ordinary indexed rows and no separate cancel row is added.
        showButtons(new int[]{R.string.ok, R.string.cancel}, null);
    }

    public void showButtons(int[] buttons, ActionSheetListener listener) {
        showButtonsWithColors(buttons, null, listener, false);
    }

    public void showButtonsWithColors(int[] buttons, int[] textColors,
                                      ActionSheetListener listener, boolean showCancelButton) {
        showButtonsWithTitle(buttons, textColors, listener, showCancelButton, 0);
    }

    /**
     * title is a string resource id, and 0 or less means no title row. When textColors is not
     * null, it is read at the same indexes as buttons, so it must be at least as long. A null
     * buttons array returns without showing anything.
     */
    public void showButtonsWithTitle(int[] buttons, int[] textColors,
                                      ActionSheetListener listener, boolean showCancelButton, int title) {
        if (buttons == null) {
            return;
        }

        int length = buttons.length;
        String[] labels = new String[length];
        int[] colors = new int[length];

        Resources res = context.getResources();

        for (int i = 0; i < length; i++) {
            labels[i] = res.getString(buttons[i]);
            if (textColors == null) {
                // Default dark gray text color, used when no color resources are given.
                colors[i] = 0xFF515151;
            } else {
                colors[i] = res.getColor(textColors[i]);
            }
        }

        String titleS = title>0 ? res.getString(title) : null;

        addButtons(labels, colors, listener, showCancelButton, titleS);
        // Calls Dialog.show directly, because this class's own show() override would rebuild the
        // sheet with OK and Cancel.
        super.show();
    }

    private void addButtons(String[] labels, int[] textColors, ActionSheetListener listener,
                            boolean showCancelButton, String title) {
        // Each call clears the container first, so views from an earlier call do not remain.
        container.removeAllViews();
        this.listener = listener;
        int length = labels.length;
        // A null or empty title adds no title row.
        if(!TextUtils.isEmpty(title)){
            container.addView(createTitleView(title));
        }
        // buttons
        for (int i = 0; i < length; i++) {
            // A 1dp divider goes above every button, including the first, so the first row is set
            // apart from the title or the top edge. Example: two buttons with a title and a cancel
            // row give title, divider, button 0, divider, button 1, 6dp divider, cancel.
            container.addView(createDivider(1));
            container.addView(createButtonWithColor(labels[i], i, textColors[i]));
        }

        if (showCancelButton) {
            container.addView(createDivider(6));
            // The cancel row is tagged -1, which the click listener maps to onCancel instead of
            // onClick.
            container.addView(createButton(context.getResources().getString(R.string.cancel), -1));
        }
    }

    private LinearLayout createContainer() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    private TextView createButton(String text, Object tag) {
        // Rows made here use the same default gray as showButtonsWithTitle.
        return createButtonWithColor(text, tag, 0xFF515151);
    }

    private TextView createButtonWithColor(String text, Object tag, int textColor) {
        TextView button = new TextView(context);
        button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        int padding = (int) DeviceUtils.dipToPx(context, 14);
        button.setPadding(padding, padding, padding, padding);
        button.setGravity(Gravity.CENTER);
        button.setText(text);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        button.setTextColor(textColor);
        button.setBackgroundColor(0xFFFFFFFF);
        // The tag is the boxed index, or -1, that the click listener reads back to choose the
        // callback.
        button.setTag(tag);
        button.setOnClickListener(clickListener);
        return button;
    }

    private TextView createTitleView(String title){
        TextView titleTv = new TextView(context);
        titleTv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        int padding = (int) DeviceUtils.dipToPx(context, 14);
        titleTv.setPadding(padding, padding, padding, padding);
        titleTv.setGravity(Gravity.CENTER);
        titleTv.setText(title);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        titleTv.setTextColor(0xFF8E8E8E);
        titleTv.setBackgroundColor(0xFFFFFFFF);
        return titleTv;
    }

    private View createDivider(int dipHeight) {
        View divider = new View(context);
        // Height is given in dp and converted to pixels, so 1 gives a thin line and 6 the wider
        // gap above the cancel row.
        divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) DeviceUtils.dipToPx(context, dipHeight)));
        divider.setBackgroundColor(0xFFF6F4F3);
        return divider;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A view without a tag is dismissed with no callback.
            if (v.getTag() == null) {
                dismiss();
                return;
            }

            // Every row built in addButtons is tagged with a boxed int, so the cast holds for
            // them.
            int which = (Integer) v.getTag();
            if (ActionSheetDialog.this.listener != null) {
                if (which == -1) {
                    ActionSheetDialog.this.listener.onCancel();
                } else {
                    ActionSheetDialog.this.listener.onClick(v, which);
                }
            }
            // The dialog is dismissed after the callback, whichever callback ran, or when none
            // ran.
            ActionSheetDialog.this.dismiss();
        }
    };

}
