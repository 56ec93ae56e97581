/*
 * Shows a shareable card with the user's name, avatar and a styled four-digit community rank, all
 * read from intent extras. The user can save the card as a picture, open the community, or close.
 * Button actions are passed to a SharePresenter, which gets the activity in onCreate and drops it
 * in onDestroy. The activity also implements CloseListener: onClose finishes it and onSaveFinished
 * shows a toast. Saving needs WRITE_EXTERNAL_STORAGE. Without it, a click only requests the
 * permission, and the save happens later in onRequestPermissionsResult if the permission is
 * granted.
 */
package com.wellavio.android.feed.view

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.wellavio.android.common.ui.ToastManager
import com.wellavio.android.common.ui.binding.ImageLoader
import com.wellavio.android.feed.R
import com.wellavio.android.feed.callbacks.FeedCallbacks
import com.wellavio.android.feed.presenter.SharePresenter

class CommunityRankActivity : Activity(), FeedCallbacks.CloseListener {
    private val presenter = SharePresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.community_rank_activity)
        setupViews()
        presenter.setView(this)
    }

    private fun setupViews() {
        // Loads a bundled drawable through Fresco by building a res: URI whose path is the numeric
        // resource id.
        this.findViewById<SimpleDraweeView>(R.id.background)!!
                .apply {
                    val uri = Uri.Builder()
                            .scheme("res")
                            .path(R.drawable.feed_community_rank_bg.toString())
                            .build()
                    setImageURI(uri.toString())
                }
        // A missing or empty extra leaves the layout's own name text, and the same check applies
        // to the avatar below.
        intent.getStringExtra("key_user_name").let { name ->
            if (!name.isNullOrEmpty()) {
                this.findViewById<TextView>(R.id.name)!!
                        .apply { text = name }
            }
        }
        intent.getStringExtra("key_user_avatar").let { avatar ->
            if (!avatar.isNullOrEmpty()) {
                this.findViewById<SimpleDraweeView>(R.id.avatar)!!
                        .apply { ImageLoader.displayUrl(this, avatar) }
            }
        }
        // A missing key_rank extra falls back to 0, which is shown as "0000".
        val rank = this.getString(
                R.string.feed_community_rank,
                fitRankLength(intent.getIntExtra("key_rank", 0)))

        val content = String.format(rank)
        val spannableString = SpannableString(content)
        val styleSpan = StyleSpan(Typeface.BOLD)
        // Bold covers the whole text, while colour and size are set on the fixed ranges 0–3, 4–8
        // and 9–end. The 4–8 range is four characters wide, matching the length fitRankLength
        // always returns. setSpan throws if the formatted text is shorter than 9 characters.
        spannableString.setSpan(styleSpan, 0, content.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        val colorSpan = ForegroundColorSpan(Color.parseColor("#484848"))
        spannableString.setSpan(colorSpan, 0, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        val abSizeSpan1 = AbsoluteSizeSpan(20, true)
        spannableString.setSpan(abSizeSpan1, 0, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        val colorSpan2 = ForegroundColorSpan(Color.parseColor("#17ba77"))
        spannableString.setSpan(colorSpan2, 4, 8, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        val abSizeSpan2 = AbsoluteSizeSpan(22, true)
        spannableString.setSpan(abSizeSpan2, 4, 8, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        val colorSpan3 = ForegroundColorSpan(Color.parseColor("#484848"))
        spannableString.setSpan(colorSpan3, 9, content.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        val abSizeSpan3 = AbsoluteSizeSpan(20, true)
        spannableString.setSpan(abSizeSpan3, 9, content.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        this.findViewById<TextView>(R.id.rank)!!
                .apply { text = spannableString }
        // Without the storage permission, the click requests it with request code 0 and returns;
        // otherwise the container view is handed to the presenter to be saved.
        this.findViewById<Button>(R.id.save_picture)
                .let { button ->
                    button!!.setOnClickListener {
                        if (ContextCompat.checkSelfPermission(this,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(this,
                                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                                    0)
                            return@setOnClickListener
                        }
                        presenter.savePicture(this.findViewById(R.id.container)!!)
                    }
                }
        this.findViewById<Button>(R.id.explore)
                .let { button ->
                    button!!.setOnClickListener {
                        presenter.openCommunity(this)
                    }
                }
        this.findViewById<ImageView>(R.id.close)
                .let { button ->
                    button!!.setOnClickListener {
                        presenter.close()
                    }
                }
    }

    /**
     * Left-pads with zeros or keeps only the first four characters, so the result is always four
     * characters long. For example, 7 becomes "0007", 123456 becomes "1234", and -5 becomes
     * "00-5".
     */
    private fun fitRankLength(rank: Int): String {
        val len = rank.toString().length
        if (len < 4) {
            return StringBuilder().apply {
                repeat(4 - len) {
                    append("0")
                }
                append(rank.toString())
            }.toString()
        } else {
            return rank.toString().substring(0, 4)
        }
    }

    /**
     * CloseListener callback; finishing here ends the activity.
     */
    override fun onClose() {
        this.finish()
    }

    override fun onSaveFinished() {
        ToastManager.showCentered(this, this.getString(R.string.feed_save_finished))
    }

    /**
     * Undoes the presenter.setView call made in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter.clearView()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Ignores any result that is not for exactly the single storage permission. The request
        // code is not checked.
        if (permissions == null
                || permissions.size != 1
                || permissions[0] != Manifest.permission.WRITE_EXTERNAL_STORAGE
                || grantResults == null) {
            return
        }
        val grantResult = grantResults[0]
        // A grant completes the save that the click could not do.
        if (grantResult == PackageManager.PERMISSION_GRANTED) {
            presenter.savePicture(this.findViewById(R.id.container)!!)
        } else {
            // When no rationale should be shown, as after a permanent denial, a toast asks the
            // user to allow storage access instead.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ToastManager
                        .showCentered(this, this.getString(R.string.allow_storage_permission_toast))
            }
        }
    }
}
