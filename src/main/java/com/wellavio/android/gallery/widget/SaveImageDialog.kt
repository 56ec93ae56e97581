/*
 * Shows a styled dialog with save and close buttons and forwards each tap to its listener. The
 * listener fields are read at tap time, so they can be set any time before the tap; with none set,
 * a tap does nothing.
 */
package com.wellavio.android.gallery.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.wellavio.android.gallery.R

/**
 * Description:保存图片弹窗
 */
class SaveImageDialog(context: Context) : Dialog(context, R.style.gallery_SaveImageDialog) {
    var saveListener: SaveListener? = null
    var closeListener: CloseListener? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.gallery_dialog_longclick_image)
        // Runs after setContentView, because findViewById returns null before inflation and the !!
        // would throw.
        setupClickListeners()
    }

    private fun setupClickListeners() {
        findViewById<TextView>(R.id.tv_save_image)!!.setOnClickListener {
            saveListener?.onSave()
        }
        findViewById<TextView>(R.id.tv_close)!!.setOnClickListener {
            closeListener?.onClose()
        }
    }

    interface SaveListener {
        fun onSave()
    }

    interface CloseListener {
        fun onClose()
    }
}
