/*
 * A bare activity that only shows a confirm dialog built from intent extras: a message, button
 * labels and a URI. Choosing the positive button launches an implicit intent for the URI before
 * the activity finishes, and either button finishes it. The extras are read lazily in onCreate,
 * which finishes at once unless both the positive text and the message are non-empty. While the
 * dialog is up, the companion keeps a weak reference to the activity, and onDestroy clears it.
 */
package com.wellavio.android.common.widget.dialog

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import com.wellavio.android.common.R
import com.wellavio.android.common.ui.dialog.AlertDialogBuilder
import com.wellavio.android.common.ui.BaseActivity
import java.lang.ref.WeakReference

class JumpSchemaDialogActivity : BaseActivity() {

    private val positiveText:String? by lazy {
        intent?.getStringExtra(
            KEY_POSITIVE_TEXT
        )
    }
    private val negativeText: String? by lazy {
        intent?.getStringExtra(
            KEY_NEGATIVE_TEXT
        )
    }
    private val schema: String? by lazy {
        intent?.getStringExtra(
            KEY_SCHEMA
        )
    }
    private val message: String? by lazy {
        intent?.getStringExtra(
            KEY_MESSAGE
        )
    }

    companion object {
        const val KEY_POSITIVE_TEXT = "key_positive_text"
        const val KEY_NEGATIVE_TEXT = "key_negative_text"
        const val KEY_SCHEMA = "key_schema"
        const val KEY_MESSAGE = "key_message"

        /**
         * A weak reference keeps this static field from holding the activity in memory after it is
         * destroyed.
         */
        private var sInstance: WeakReference<BaseActivity>? = null

        fun setInstance(activity: WeakReference<BaseActivity>?) {
            sInstance = activity
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.common_activity_empty
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the negative label extra is missing, the negative button falls back to
        // R.string.cancel.
        if (!TextUtils.isEmpty(positiveText) && !TextUtils.isEmpty(message)) {
            val alertDialog = AlertDialogBuilder(this, R.style.CustomAlertDialog)
                .setMessage(message)
                .setPositiveButton(positiveText) { _, _ ->
                    openSchema()
                    finish()
                }.setNegativeButton(negativeText ?: getString(R.string.cancel)
                ) { _, _ ->
                    finish()
                }.create()
            // Touching outside the dialog does not dismiss it, so the dialog cannot vanish while
            // this empty activity stays open.
            alertDialog.setCanceledOnTouchOutside(false)
            alertDialog.show()

            setInstance(WeakReference(this))
        } else {
            finish()
        }
    }

    /**
     * With an empty schema nothing is started, though the positive button still finishes the
     * activity.
     */
    private fun openSchema() {
        if (TextUtils.isEmpty(schema)) {
            return
        }
        // The intent carries only the parsed URI and the key_schema_from_dialog flag, with no
        // action or component set.
        val intent = Intent()
        intent.putExtra("key_schema_from_dialog", true)
        intent.data = Uri.parse(schema)
        startActivity(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        setInstance(null)
    }

    override fun getTransitionType(): Int {
        return 3
    }
}
