/*
 * Hosts a two-tab media picker in which a ViewPager switches between a photo fragment and a video
 * fragment, each set up from the launching Intent's extras. Each fragment reports its folder list
 * through a FolderSelectCallback, and the lists feed one shared DirectoryChooserDialog that opens
 * from the title. currentPos, the visible tab index, decides which fragment, folder list,
 * remembered folder index and limit every handler uses, and mFragments is expected to hold the
 * photo fragment at 0 and the video fragment at 1. Selection counts arrive through onSelect and
 * drive the finish button, and tapping that button hands the current tab's selected media to the
 * ChooserService callback.
 */
package com.wellavio.android.module.chooser.mix

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.wellavio.android.auto.PersonService_Proxy
import com.wellavio.android.common.callback.LogDataCache
import com.wellavio.android.common.ui.BaseActivity
import com.wellavio.android.common.ui.binding.ImageLoader
import com.wellavio.android.common.utils.PreferenceCache
import com.wellavio.android.common.widget.SlidingTabLayout
import com.wellavio.android.moblog.LogDataWrapper
import com.wellavio.android.model.Image
import com.wellavio.android.model.ImageUrl
import com.wellavio.android.module.choose.R
import com.wellavio.android.module.chooser.ChooserService
import com.wellavio.android.module.chooser.DirectoryChooserDialog
import com.wellavio.android.module.chooser.FolderSelectCallback
import com.wellavio.android.module.chooser.MediaChooserFragment
import com.wellavio.android.module.chooser.MediaFolder
import com.wellavio.android.module.chooser.SelectionListener
import com.wellavio.android.module.chooser.mix.photo.PhotoMixChooserFragment
import com.wellavio.android.module.chooser.mix.video.VideoSelectFragment
import com.ss.android.socialbase.mediamanager.MediaTypes
import logging.core.Logger2

import java.util.Collections

class MediaMixChooserActivity : BaseActivity(), SelectionListener {

    companion object {
        const val MEDIA_MODEL_HELPER = "media_model_helper"
        const val MEDIA_MODEL_HELPER_LIST = "media_model_helper_list"
        const val TAG = "MediaMixChooserActivity"
        const val CALL_BACK_ON_CHOOSE_FINISHED: Int = 1
        const val CALL_BACK_CHECK_MEDIA_VALID: Int = 2
        const val CALL_BACK_ON_ENTER_CHOOSER: Int = 3
        const val CALL_BACK_ON_START_CHOOSER: Int = 4
        const val CALL_BACK_ON_STOP_CHOOSER: Int = 5
        const val CALL_BACK_ON_OPEN_CAMERA_RECORD: Int = 6
        const val CALL_BACK_FINISH_AFTER_CAMERA: Int = 7
        const val CALL_BACK_ACTIVITY_FINISH_AFTER_CHOOSE: Int = 8
    }

    /**
     * Tab titles in page order; they must line up with mFragments and with the TAB_PHOTO and
     * TAB_VIDEO indices, since SlidingTabLayout receives both lists together.
     */
    var mTabs: List<String> = listOf("照片", "视频")
    var mFragments = ArrayList<MediaChooserFragment>()
    /**
     * Limits read from the Intent, defaulting to 0 when the extra is absent; each is passed to its
     * fragment as media_max_select_count and shown as the second number of the finish label, and a
     * value of 1 or less makes that fragment single-select.
     */
    var maxImageSelectCount: Int = 0
    var maxVideoSelectCount: Int = 0
    var pathSuffix: String = ""
    var withCamera: Boolean = true
    var selectedFiles: Array<String>? = null
    var filterSelected: Boolean = false
    var isFromWebviewDetail: Boolean = false
    var isFromPublish: Boolean = false
    /**
     * TAB_PHOTO and TAB_VIDEO index both the ViewPager pages and mFragments; currentPos always
     * holds one of them and only onPageSelected changes it.
     */
    var TAB_PHOTO = 0
        private set
    val TAB_VIDEO = 1
    var currentPos: Int = TAB_PHOTO
    /**
     * String resource for the label of the all-media folder; resetTitle sets it and
     * resetDirectoryDialog copies it into the first folder's name.
     */
    var mAllPathText = R.string.media_image_chooser
    var mSelectDirectoryDialog: DirectoryChooserDialog? = null
    /**
     * Folder lists per tab, null until the matching fragment reports them through its
     * FolderSelectCallback.
     */
    var mPhotoDirectoryData: List<Pair<MediaFolder, String>>? = null
    var mVideoDirectoryData: List<Pair<MediaFolder, String>>? = null
    /**
     * Index of the folder last picked on each tab, so reopening the dialog after a tab switch
     * highlights that tab's own folder.
     */
    var mPhotoSelectedPos = 0
    var mVideoSelectedPos = 0

    /**
     * Toggles the folder dialog from either the title or the arrow; before showing, it marks the
     * current tab's remembered index so the highlight follows the tab.
     */
    private val titleClickListener = View.OnClickListener {
        Logger2.tag(TAG).debug("mTitleClickListener currentPos = $currentPos")
        mSelectDirectoryDialog?.run {
            if (isShowing) {
                dismiss()
            } else {
                setSelectedIndex(if (currentPos == TAB_PHOTO) mPhotoSelectedPos else mVideoSelectedPos)
                show()
            }
        }
    }

    /**
     * position indexes the current tab's folder list; clicks past the end of the list are ignored,
     * as is any click while that list is still null.
     */
    private val directoryChangeListener = AdapterView.OnItemClickListener { parent, view, position, id ->
        Logger2.tag(TAG).info("mDirectoryChangeListener currentPos = $currentPos | position = $position")
        val directoryData = if (currentPos == TAB_VIDEO) mVideoDirectoryData else mPhotoDirectoryData
        directoryData?.run {
            if (position < size) {
                var folderName = this[position].first.name
                // Long names are cut for the title: a 14-character name becomes its first 10
                // characters plus "...", 13 characters in all.
                if (folderName.length > 10) {
                    folderName = folderName.substring(0, 10) + "..."
                }
                findViewById<TextView>(R.id.title_view)!!.text = folderName
                if (currentPos == TAB_VIDEO) {
                    mVideoSelectedPos = position
                } else {
                    mPhotoSelectedPos = position
                }
                val choosePager = findViewById<ViewPager>(R.id.choose_vp)
                // The fragment is picked by the pager's current item rather than currentPos; the
                // two agree once onPageSelected has run.
                mFragments[choosePager!!.currentItem].removeMediaAt(position)
            }
        }
    }

    /**
     * The list is stored whatever tab is visible, but the dialog is rebuilt only when the
     * reporting tab is the visible one, otherwise it would show the other tab's folders; the
     * hidden tab's list is applied later by resetDirectoryDialog on page change.
     */
    private val photoDirectoryListener = object : FolderSelectCallback {
        override fun onPathsSelected(directories: ArrayList<Pair<MediaFolder, String>>) {
            Logger2.tag(TAG).debug("mPhotoDirectorySetChangedListener currentPos = $currentPos")
            mPhotoDirectoryData = directories
            if (currentPos == TAB_PHOTO) {
                resetDirectoryDialog()
            }
        }
    }

    private val videoDirectoryListener = object : FolderSelectCallback {
        override fun onPathsSelected(directories: ArrayList<Pair<MediaFolder, String>>) {
            Logger2.tag(TAG).debug("mVideoDirectorySetChangedListener currentPos = $currentPos")
            mVideoDirectoryData = directories
            if (currentPos == TAB_VIDEO) {
                resetDirectoryDialog()
            }
        }
    }

    override fun setupImmersion() {
        super.setupImmersion()

        setDarkMode()
        statusBarUtils?.setStatusBarMode(8)

        val context = this
        var topStatusHeight = com.bytedance.common.utility.k.e(context)
        findViewById<View>(rootViewId)!!.setPadding(0, topStatusHeight, 0, 0)

        val key = "${PersonService_Proxy.INSTANCHE.getMyUserId()}_choose"
        val spKey = "choose_media_mix_guide"
        // The guide overlay is shown once per user: the flag is keyed by user id and defaults to
        // true, so a first visit shows it.
        if (PreferenceCache.getInstance().getPrefs(key).getBoolean(spKey, true)) {
            val rootContainer = findViewById<FrameLayout>(android.R.id.content)!!
            LayoutInflater.from(context).inflate(R.layout.choose_activity_media_mix_guide, rootContainer, true)
            val guideView: RelativeLayout = rootContainer.findViewById(R.id.choose_guide)!!
            // The first touch clears the flag and hides the overlay; returning false leaves the
            // touch unconsumed.
            guideView.setOnTouchListener { _, _ ->
                PreferenceCache.getInstance().getPrefs(key).edit().putBoolean(spKey, false).apply()
                guideView.visibility = View.GONE
                false
            }

            val image = rootContainer.findViewById<SimpleDraweeView>(R.id.choose_guide_img)
            val url = Image(
                    0,
                    0,
                    null,
                    Collections.singletonList(
                            ImageUrl(Uri.parse("res://" + this.packageName + "/" + R.drawable.choose_media_picker_guide).toString())
                    ),
                    false, false
            )
            ImageLoader.loadImage(image, url, true)
        }
    }

    override fun getLayoutId(): Int = R.layout.choose_activity_media_mix_chooser

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // Drops Fresco's in-memory caches before the grids start loading; onDestroy does the same
        // on exit.
        Fresco.getImagePipeline().clearMemoryCaches()
        // Order matters: initFragments reads the limits and isFromPublish, so the Intent must be
        // read first.
        readIntentArgs()
        initViews()
    }

    private fun readIntentArgs() {
        maxImageSelectCount = intent.getIntExtra("media_max_image_select_count", 0)
        maxVideoSelectCount = intent.getIntExtra("media_max_video_select_count", 0)
        // A missing suffix becomes the empty string, while selectedFiles stays null when absent.
        pathSuffix = intent.getStringExtra("media_path_suffix") ?: ""
        withCamera = intent.getBooleanExtra("media_with_camera", true)
        selectedFiles = intent.getStringArrayExtra("media_select_list")
        filterSelected = intent.getBooleanExtra("media_filter_selected", false)
        isFromWebviewDetail = intent.getBooleanExtra("is_from_webview_detail", false)
        isFromPublish = intent.getBooleanExtra("is_from_publish", false)
        Logger2.tag(TAG).debug(
                "MediaMixChooserActivity initData pathSuffix = $pathSuffix | maxImageSelectCount = $maxImageSelectCount" +
                        " | maxVideoSelectCount = $maxVideoSelectCount | withCamera = $withCamera" +
                        " | selectedFiles = $selectedFiles | filterSelected = $filterSelected"
        )

        // Only a LogDataWrapper parcel is cached; any other type or a missing extra is ignored.
        val logData = intent.getParcelableExtra<Parcelable>("intent_mob_constant")
        if (logData is LogDataWrapper) {
            LogDataCache.putLogData(this, logData)
        }
    }

    private fun initViews() {
        // The dialog is built before the fragments, so the resetTitle call inside
        // initDialogAndListeners runs with mFragments empty and its onSelect calls are skipped by
        // the size checks.
        initDialogAndListeners()
        initFragments()
    }

    /**
     * Maps the tab to a type code, then picks the title from the MediaTypes checks in order: all
     * types or both kinds, then video, then image, then a fallback; every branch except video also
     * re-syncs the finish button from the current tab's selected count.
     */
    private fun resetTitle() {
        /* type 2: 照片, 4: 视频 */
        val type = if (TAB_VIDEO == currentPos) 4 else 2
        Logger2.tag(TAG).debug("resetTitle currentPos = $currentPos")
        if (MediaTypes.getAllType() == type || MediaTypes.hasVideo(type) && MediaTypes.hasImage(type)) {
            findViewById<TextView>(R.id.title_view)!!.setText(R.string.media_all_chooser)
            mAllPathText = R.string.media_all_chooser
            findViewById<TextView>(R.id.tv_finish)!!.visibility = View.VISIBLE
            if (mFragments.size >= 2) {
                if (currentPos == TAB_PHOTO) {
                    onSelect(mFragments[0].mediaManager.getSelectedCount(), mFragments[0])
                } else {
                    onSelect(mFragments[1].mediaManager.getSelectedCount(), mFragments[1])
                }
            }
        } else {
            // The finish button is hidden here and onSelect is not called, so the label keeps
            // whatever text it had.
            if (MediaTypes.hasVideo(type)) {
                findViewById<TextView>(R.id.title_view)!!.setText(R.string.media_video_chooser)
                mAllPathText = R.string.media_video_chooser
                findViewById<TextView>(R.id.tv_finish)!!.visibility = View.INVISIBLE
            } else if (MediaTypes.hasImage(type)) {
                // mAllPathText is set to the photo label in this branch.
                findViewById<TextView>(R.id.title_view)!!.setText(R.string.media_image_chooser)
                mAllPathText = R.string.media_image_chooser
                findViewById<TextView>(R.id.tv_finish)!!.visibility = View.VISIBLE
                if (mFragments.size >= 2) {
                    if (currentPos == TAB_PHOTO) {
                        onSelect(mFragments[0].mediaManager.getSelectedCount(), mFragments[0])
                    } else {
                        onSelect(mFragments[1].mediaManager.getSelectedCount(), mFragments[1])
                    }
                }
            } else {
                // This fallback shows the photo title but leaves mAllPathText at its previous
                // value.
                findViewById<TextView>(R.id.title_view)!!.setText(R.string.media_image_chooser)
                findViewById<TextView>(R.id.tv_finish)!!.visibility = View.VISIBLE
                if (mFragments.size >= 2) {
                    if (currentPos == TAB_PHOTO) {
                        onSelect(mFragments[0].mediaManager.getSelectedCount(), mFragments[0])
                    } else {
                        onSelect(mFragments[1].mediaManager.getSelectedCount(), mFragments[1])
                    }
                }
            }
        }
    }

    /**
     * Hands the current tab's folder list to the dialog, renames its first entry to mAllPathText
     * when that entry is the all-folder one, then re-syncs the finish button for the current tab.
     */
    private fun resetDirectoryDialog() {
        var dirData = mPhotoDirectoryData
        if (TAB_VIDEO == currentPos) {
            dirData = mVideoDirectoryData
        }
        Logger2.tag(TAG).debug("resetDirectoryDialog currentPos = $currentPos")
        val dialog = mSelectDirectoryDialog
        if (dialog != null) {
            dialog.setDirectories(dirData)
            // A null or empty list is still passed to the dialog; the only extra step is the log
            // line.
            if (dirData != null && dirData.isNotEmpty()) {
                val firstDirectory = dirData[0].first
                if (firstDirectory.isAllFolder) {
                    firstDirectory.name = getString(this.mAllPathText)
                }
            } else {
                Logger2.tag(TAG).info("resetDirectoryDialog but directories is empty")
            }
        }
        if (mFragments.size >= 2) {
            if (currentPos == TAB_PHOTO) {
                onSelect(mFragments[0].mediaManager.getSelectedCount(), mFragments[0])
            } else {
                onSelect(mFragments[1].mediaManager.getSelectedCount(), mFragments[1])
            }
        }
    }

    private fun initDialogAndListeners() {
        mSelectDirectoryDialog = DirectoryChooserDialog(this, directoryChangeListener)
        mSelectDirectoryDialog?.setCanceledOnTouchOutside(true)
        // Showing and dismissing both start an arrow rotation built by createArrowAnimation.
        mSelectDirectoryDialog?.setOnDismissListener {
            findViewById<ImageView>(R.id.expand_more_view)!!.startAnimation(createArrowAnimation())
        }
        mSelectDirectoryDialog?.setOnShowListener {
            findViewById<ImageView>(R.id.expand_more_view)!!.startAnimation(createArrowAnimation())
        }
        findViewById<ImageView>(R.id.back_view)!!.setOnClickListener {
            onBackPressed()
        }
        resetTitle()
        // measuredHeight is 0 before layout; posting defers the read until the title bar has been
        // measured, so the dialog opens below it.
        findViewById<RelativeLayout>(R.id.title_bar)!!.post(object : Runnable {
            override fun run() {
                val h = findViewById<RelativeLayout>(R.id.title_bar)!!.measuredHeight
                mSelectDirectoryDialog?.setYOffset(h)
            }
        })
        findViewById<TextView>(R.id.title_view)!!.setOnClickListener(titleClickListener)
        findViewById<ImageView>(R.id.expand_more_view)!!.setOnClickListener(titleClickListener)
        // Creation is reported only when a chooser callback is registered.
        ChooserService.INSTANCE.getChooserCallback()?.onChooserCreate()
    }

    override fun onResume() {
        super.onResume()
        // The handler is set on every resume and removed on the first click, so a quick double tap
        // cannot call confirmSelection twice.
        findViewById<TextView>(R.id.tv_finish)!!.setOnClickListener {
            Logger2.tag(TAG).info("click finish")
            findViewById<TextView>(R.id.tv_finish)!!.setOnClickListener(null)
            confirmSelection()
        }
    }

    override fun onStart() {
        super.onStart()
        ChooserService.INSTANCE.getChooserCallback()?.onStart()
    }

    override fun onStop() {
        super.onStop()
        ChooserService.INSTANCE.getChooserCallback()?.onStop()
    }

    /**
     * Releases each fragment's media manager and dismisses a showing dialog, since a dialog still
     * attached when the activity is destroyed leaks its window.
     */
    override fun onDestroy() {
        super.onDestroy()
        for (f in mFragments) {
            f.mediaManager?.release()
        }
        Fresco.getImagePipeline().clearMemoryCaches()
        if (mSelectDirectoryDialog?.isShowing == true) {
            mSelectDirectoryDialog?.dismiss()
        }
    }

    /**
     * Builds a 300 ms rotation about the arrow's centre; fillAfter keeps the final angle once it
     * ends.
     */
    private fun createArrowAnimation(): Animation {
        val valueFrom = if (null == mSelectDirectoryDialog) -180 else 0 // 不为空包含两种情况，1.还没显示 2.已经显示了
        val valueTo = if (null == mSelectDirectoryDialog) 0 else -180
        val anim = RotateAnimation(
                valueFrom.toFloat(), valueTo.toFloat(),
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        )
        anim.duration = 300
        anim.fillAfter = true
        return anim
    }

    /**
     * Only the visible tab's fragment may change the button, so calls from the hidden fragment are
     * ignored. Example: photo tab, 3 selected, maxImageSelectCount 9 gives finish_num formatted
     * with 3 and 9 and an enabled button; 0 selected gives a disabled button with the fixed label.
     */
    override fun onSelect(selectedCount: Int, fragment: MediaChooserFragment) {
        if (currentPos == TAB_PHOTO) {
            if (fragment is PhotoMixChooserFragment) {
                if (selectedCount > 0) {
                    findViewById<TextView>(R.id.tv_finish)!!.isEnabled = true
                    findViewById<TextView>(R.id.tv_finish)!!.text = getString(R.string.finish_num, selectedCount, maxImageSelectCount)
                } else {
                    findViewById<TextView>(R.id.tv_finish)!!.isEnabled = false
                    findViewById<TextView>(R.id.tv_finish)!!.text = "完成"
                }
            }
        } else {
            if (fragment is VideoSelectFragment) {
                if (selectedCount > 0) {
                    findViewById<TextView>(R.id.tv_finish)!!.isEnabled = true
                    findViewById<TextView>(R.id.tv_finish)!!.text = getString(R.string.finish_num, selectedCount, maxVideoSelectCount)
                } else {
                    findViewById<TextView>(R.id.tv_finish)!!.isEnabled = false
                    findViewById<TextView>(R.id.tv_finish)!!.text = "完成"
                }
            }
        }
    }

    /**
     * Only the current tab's selection is delivered, and nothing is delivered unless both
     * fragments exist and a callback is registered.
     */
    private fun confirmSelection() {
        val callback = ChooserService.INSTANCE.getChooserCallback()
        if (mFragments.size >= 2 && callback != null) {
            val mm = if (currentPos == TAB_PHOTO) {
                mFragments[0].mediaManager
            } else {
                mFragments[1].mediaManager
            }
            callback.onMediaSelected(this, mm.getSelectedMedia())
        }

        // 没有回调，或回调要求结束时关闭页面
        if (callback == null || callback.shouldFinishOnSelect()) {
            finish()
        }
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A result OK from request code 1 closes the chooser; other results are ignored.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            finish()
        }
    }

    private fun initFragments() {
        mFragments.clear()
        // Extras from the Intent, or an empty Bundle when there are none, form the base of the
        // photo fragment's arguments.
        var args = intent.extras ?: Bundle()
        var photoFragment = Fragment.instantiate(this, PhotoMixChooserFragment::class.java.name, args) as PhotoMixChooserFragment
        // Type codes 2 and 4 are the same photo and video codes resetTitle uses; select type 1
        // means multi-select when the limit is above 1, otherwise 0.
        args.putInt("media_chooser_type", 2)
        if (maxImageSelectCount > 1) { // 多选
            args.putInt("media_choose_select_type", 1)
        } else {
            args.putInt("media_choose_select_type", 0)
        }
        // Grid of 4 columns with spacing 1 on both axes, the same for both tabs.
        args.putInt("ARG_NUM_COLUMNS", 4)
        args.putInt("ARG_HORIZONTAL_SPACING", 1)
        args.putInt("ARG_VERTICAL_SPACING", 1)
        args.putInt("media_max_select_count", maxImageSelectCount)
        args.putBoolean("media_open_new_preview", false)
        args.putBoolean("is_from_publish", isFromPublish)
        photoFragment.arguments = args
        // The folder callback is what fills mPhotoDirectoryData; the video fragment gets
        // videoDirectoryListener the same way.
        photoFragment.setResultCallback(photoDirectoryListener)
        mFragments.add(photoFragment)

        val videoArgs = intent.extras ?: Bundle()
        var videoFragment = Fragment.instantiate(this, VideoSelectFragment::class.java.name, args) as VideoSelectFragment
        videoArgs.putInt("media_chooser_type", 4)
        if (maxVideoSelectCount > 1) { // 多选
            videoArgs.putInt("media_choose_select_type", 1)
        } else {
            videoArgs.putInt("media_choose_select_type", 0)
        }
        videoArgs.putInt("ARG_NUM_COLUMNS", 4)
        videoArgs.putInt("ARG_HORIZONTAL_SPACING", 1)
        videoArgs.putInt("ARG_VERTICAL_SPACING", 1)
        videoArgs.putInt("media_max_select_count", maxVideoSelectCount)
        videoArgs.putBoolean("media_open_new_preview", false)
        videoArgs.putBoolean("is_from_publish", isFromPublish)
        videoFragment.arguments = videoArgs
        videoFragment.setResultCallback(videoDirectoryListener)
        mFragments.add(videoFragment)

        // Binds the pager, titles and fragment list to the tab strip, starting at TAB_PHOTO.
        findViewById<SlidingTabLayout>(R.id.sub_tab_view)!!.setViewPager(
                findViewById<ViewPager>(R.id.choose_vp)!!, mTabs, supportFragmentManager, mFragments, TAB_PHOTO
        )
        findViewById<ViewPager>(R.id.choose_vp)!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(p0: Int) {
            }

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
            }

            // Order matters: currentPos must change first, and resetTitle sets mAllPathText before
            // resetDirectoryDialog copies it into the first folder name.
            override fun onPageSelected(position: Int) {
                Logger2.tag(TAG).info("viewpager change from $currentPos to $position")
                currentPos = position
                resetTitle()
                resetDirectoryDialog() // will reset foldName
            }
        })
        // Starts on the photo page.
        findViewById<ViewPager>(R.id.choose_vp)!!.currentItem = TAB_PHOTO
    }

    /**
     * Permission results go only to the visible tab's fragment, and only after both fragments
     * exist.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (mFragments.size >= 2) {
            if (currentPos == TAB_PHOTO) {
                mFragments[0].onRequestPermissionsResult(requestCode, permissions, grantResults)
            } else {
                mFragments[1].onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }

    override fun getTransitionType(): Int = 8
}
