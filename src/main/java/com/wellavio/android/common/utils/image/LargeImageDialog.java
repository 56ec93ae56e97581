package com.wellavio.android.common.utils.image;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.wellavio.android.common.R;
import com.wellavio.android.common.ui.binding.ImageLoader;
import com.wellavio.android.model.Image;

/**
 * Full-screen dialog with one enlarged image; a tap on the image closes it. Subclasses may use
 * their own layout, which must hold a SimpleDraweeView with the id large_image.
 */
public class LargeImageDialog extends Dialog {

    private Image image;
    private SimpleDraweeView imageView;

    public LargeImageDialog(Context context) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        imageView = (SimpleDraweeView) findViewById(R.id.large_image);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        if (image != null) {
            ImageLoader.display(imageView, image, true);
        }
    }

    protected int getLayoutId() {
        return R.layout.dialog_large_image;
    }

    /**
     * Sets the image and returns this dialog; call show() to open it.
     */
    public LargeImageDialog show(Image image) {
        this.image = image;
        if (imageView != null) {
            ImageLoader.display(imageView, image, true);
        }
        return this;
    }
}
