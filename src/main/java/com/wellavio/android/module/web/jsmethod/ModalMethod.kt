/*
 * Shows an alert dialog described by the page and reports which button was pressed. a reads title,
 * message and a buttons array from msg.d, picks at most one confirm, one cancel and one neutral
 * button, builds the dialog with AlertDialogBuilder and shows it. Each button's listener sends
 * {"btnIndex": i} to callback msg.b and dismisses the dialog.
 */
package com.wellavio.android.module.web.jsmethod

import android.app.Activity
import android.content.DialogInterface
import b.a.a_2
import com.bytedance.ies.web.jsbridge.c
import com.bytedance.ies.web.jsbridge.g
import com.wellavio.android.common.JsBridge
import com.wellavio.android.common.ui.dialog.AlertDialogBuilder
import com.wellavio.android.module.web.R
import org.json.JSONObject
import java.lang.ref.WeakReference

class ModalMethod(
        private val mIESJsBridge: JsBridge,
        private val mActivityRef: WeakReference<Activity>
) : c {
    private val name = "ModalMethod"
    override fun a(msg: g?, res: JSONObject?) {
        a_2.a(name).b("call() called with: msg = [$msg], res = [$res]")
        if (msg == null) return
        // the result is sent later, when a button is clicked
        msg.f = false
        val title = msg.d.optString("title", "")
        val message = msg.d.optString("message", "")
        val buttons = msg.d.optJSONArray("buttons")
        var confirmText = ""
        var cancelText = ""
        var neutralText = ""
        var confirmIndex = -1
        var cancelIndex = -1
        var neutralIndex = -1
        // A missing buttons array gives a count of zero, so the dialog gets no buttons.
        val count = buttons?.length() ?: 0
        // Later entries of the same type replace earlier ones, and any type other than "confirm"
        // or "cancel", including a missing one, counts as neutral. btnIndex is the position in the
        // page's array: for [{"type":"cancel","text":"No"},{"type":"confirm","text":"Yes"}],
        // pressing Yes sends btnIndex 1.
        for (i in 0 until count) {
            val jsonObject = buttons?.optJSONObject(i) ?: continue
            if ("confirm" == jsonObject.optString("type", "")) {
                confirmText = jsonObject.optString("text", "")
                confirmIndex = i
            } else if ("cancel" == jsonObject.optString("type", "")) {
                cancelText = jsonObject.optString("text", "")
                cancelIndex = i
            } else {
                neutralText = jsonObject.optString("text", "")
                neutralIndex = i
            }
        }
        if (mActivityRef.get() == null) {
            return
        }
        val builder = AlertDialogBuilder(mActivityRef.get(), R.style.CustomAlertDialog)
        // An empty title or message is left unset rather than shown blank.
        if (title != "") {
            builder.setTitle(title)
        }
        if (message != "") {
            builder.setMessage(message)
        }
        // A button whose text is empty is not added, even when its type appeared in the array.
        if (confirmText != "") {
            // The index is copied into a val so the listener captures a fixed value.
            val confirmIndexFinal = confirmIndex
            builder.setPositiveButton(confirmText, DialogInterface.OnClickListener { dialog, which ->
                val result = JSONObject()
                result.put("btnIndex", confirmIndexFinal)
                mIESJsBridge.sendResult(msg.b, result)
                dialog.dismiss()
            })
        }
        if (cancelText != "") {
            val cancelIndexFinal = cancelIndex
            builder.setNegativeButton(cancelText, DialogInterface.OnClickListener { dialog, _ ->
                val result = JSONObject()
                result.put("btnIndex", cancelIndexFinal)
                mIESJsBridge.sendResult(msg.b, result)
                dialog.dismiss()
            })
        }
        if (neutralText != "") {
            val neutralIndexFinal = neutralIndex
            builder.setNeutralButton(neutralText, DialogInterface.OnClickListener { dialog, _ ->
                val result = JSONObject()
                result.put("btnIndex", neutralIndexFinal)
                mIESJsBridge.sendResult(msg.b, result)
                dialog.dismiss()
            })
        }

        builder.show()
    }

}
