/*
 * Shows a full-window dialog holding a SharePopupView and routes taps on its icons to
 * ShareDialogHelper. The constructor with arguments supplies the context, the image path
 * (shareText), layout values and publish data; onCreateView builds the popup from them, and
 * onStart dismisses the dialog when no view was produced. One click listener dispatches on view
 * id, and the ids it checks are those SharePopupView gives its icons and close button. These
 * values live only in fields, so an instance recreated through the empty constructor has a null
 * shareText and dismisses itself in onStart.
 */
package com.wellavio.android.module.promotion.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatDialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.wellavio.android.model.PublishResult;
import com.wellavio.android.model.data.publish.PublishDraft;
import com.wellavio.android.module.promotion.image.PromotionImageUtils;
import com.wellavio.android.module.promotion.sharedialog.ShareDialogHelper;

public class ShareDialogFragment extends AppCompatDialogFragment {

    private Context context;

    private String shareText;
    private int popupOffsetX;
    private int popupOffsetY;
    private int popupPaddingLeft;
    private int popupPaddingTop;
    private int popupWidth;
    private int popupHeight;

    private PublishResult publishResult;
    private PublishDraft publishDraft;
    /**
     * One helper per fragment; every click handler delegates to it.
     */
    private ShareDialogHelper actionHandler = new ShareDialogHelper();

    /**
     * The framework needs a public no-argument constructor to recreate fragments; such an instance
     * has no share data.
     */
    public ShareDialogFragment() {
    }

    public ShareDialogFragment(Context context, String shareText,
                               int popupOffsetX, int popupOffsetY,
                               int popupPaddingLeft, int popupPaddingTop,
                               int popupWidth, int popupHeight,
                               PublishResult publishResult, PublishDraft publishDraft) {
        super();

        this.context = context;
        this.shareText = shareText;
        this.popupOffsetX = popupOffsetX;
        this.popupOffsetY = popupOffsetY;
        this.popupPaddingLeft = popupPaddingLeft;
        this.popupPaddingTop = popupPaddingTop;
        this.popupWidth = popupWidth;
        this.popupHeight = popupHeight;
        this.publishResult = publishResult;
        this.publishDraft = publishDraft;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * getView is null when onCreateView returned null, for example with an empty shareText or a
     * popup that added no children, and the dialog then closes itself.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (getView() == null){
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        return dialog;
    }

    /**
     * requestFeature must come before the dialog's content is set, which super.onActivityCreated
     * does, so the title bar is removed first and the window styled after.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        Window window = null;
        if (dialog != null) {
            window = dialog.getWindow();
        }
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        super.onActivityCreated(savedInstanceState);
        if (window != null) {
            // A background drawable plus MATCH_PARENT in both directions make the dialog cover the
            // whole window.
            window.setBackgroundDrawable(new ColorDrawable(0x33000000));
            // 全屏显示
            window.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SharePopupView result = null;
        if (!TextUtils.isEmpty(shareText)) {
            result = new SharePopupView(context);
            // Screen size is passed on, but SharePopupView also measures the screen itself and
            // uses these values only for vertical centring.
            int screenWidth = PromotionImageUtils.getScreenWidth(getActivity());
            int screenHeight = PromotionImageUtils.getScreenHeight(getActivity());
            // Arguments match by position: popupOffsetX arrives as iconSpacing, popupOffsetY as
            // iconPaddingLeft, popupPaddingLeft as iconPaddingRight, popupPaddingTop as iconSize,
            // popupWidth as iconOffsetX and popupHeight as iconOffsetY.
            result.showShareContent(shareText, screenWidth, screenHeight,
                    popupOffsetX, popupOffsetY, popupPaddingLeft, popupPaddingTop, popupWidth, popupHeight);
            // A popup with no children means showShareContent rejected its input or a part failed
            // to load, so the view is dropped.
            if (result instanceof ViewGroup && ((ViewGroup) result).getChildCount() > 0) {
            } else {
                result = null;
            }
        }

        // Handles a null root itself, so it runs for both outcomes.
        bindShareClicks(result);

        return result;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Showing after the state is saved would make the fragment commit throw, so the call is
        // skipped in that case and when the manager is null or destroyed.
        if (manager == null || manager.isDestroyed() || manager.isStateSaved()) {
            return;
        }
        try{
            // Any exception from super.show is swallowed, so a failed show leaves no dialog and
            // reports nothing.
            super.show(manager, tag);
        } catch (Exception e) {
            // do nothing
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Ids whose icon was never added, because its channel check failed or its bitmap did not load,
     * return null and are skipped; all found views share one listener.
     */
    private void bindShareClicks(View root) {
        if (root == null) {
            return;
        }
        View channelB = root.findViewById(4097);
        if (channelB != null) {
            channelB.setOnClickListener(clickListener);
        }
        View channelC = root.findViewById(4098);
        if (channelC != null) {
            channelC.setOnClickListener(clickListener);
        }
        View channelA = root.findViewById(4099);
        if (channelA != null) {
            channelA.setOnClickListener(clickListener);
        }
        View channelE = root.findViewById(4100);
        if (channelE != null) {
            channelE.setOnClickListener(clickListener);
        }
        View channelD = root.findViewById(4101);
        if (channelD != null) {
            channelD.setOnClickListener(clickListener);
        }
        View channelF = root.findViewById(4102);
        if (channelF != null) {
            channelF.setOnClickListener(clickListener);
        }
        View closeShare = root.findViewById(4096);
        if (closeShare != null) {
            closeShare.setOnClickListener(clickListener);
        }
    }

    /**
     * Each branch hands this fragment to the helper along with the publish data; ids not listed
     * are ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case 4097: {   // QQ 好友
                    actionHandler.shareToChannelB(context, getActivity(), ShareDialogFragment.this, publishResult, publishDraft);
                    break;
                }
                case 4098: {   // QQ 空间
                    actionHandler.shareToChannelC(context, getActivity(), ShareDialogFragment.this, publishResult, publishDraft);
                    break;
                }
                case 4099: {   // 微信
                    actionHandler.shareToChannelA(context, getActivity(), ShareDialogFragment.this, publishResult, publishDraft);
                    break;
                }
                case 4100: {   // 朋友圈
                    actionHandler.shareToChannelE(context, getActivity(), ShareDialogFragment.this, publishResult, publishDraft);
                    break;
                }
                case 4101: {   // 微博
                    actionHandler.shareToChannelD(context, getActivity(), ShareDialogFragment.this, publishResult, publishDraft);
                    break;
                }
                case 4102: {   // 保存图片
                    actionHandler.saveReportImage(context, getActivity(), ShareDialogFragment.this, publishResult, publishDraft);
                    break;
                }
                case 4096: {   // 关闭
                    actionHandler.dismiss(context, getActivity(), ShareDialogFragment.this, publishResult, publishDraft);
                    break;
                }
            }
        }
    };
}
