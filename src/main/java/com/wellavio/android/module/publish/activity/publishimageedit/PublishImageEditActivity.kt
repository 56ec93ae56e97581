/*
 * Hosts a two-tab image editor (filter and crop) over copies of the images passed in the launching
 * intent. onCreate reads every intent extra before building any view, because the title bar, both
 * fragments and the image pager depend on imageDatas, the preset width and height, and the click
 * controller. Both tab fragments get the same copied list in one Bundle. A ViewPager page listener
 * sends each tab change to updatePosition, which switches the image pager between a swipeable
 * filter mode and a locked crop mode. Back, right-text and apply-all clicks all go to
 * ImageEditController.
 */
package com.wellavio.android.module.publish.activity.publishimageedit

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bytedance.ies.uikit.base.BaseFragment
import com.wellavio.android.common.ui.BaseActivity
import com.wellavio.android.common.widget.SlidingTabLayout
import com.wellavio.android.model.data.publish.PublishImage
import com.wellavio.android.module.concurrent.MainThreadHelper
import com.wellavio.android.module.publish.R

class PublishImageEditActivity : BaseActivity() {
    val TAG = "PublishImageEdit"

    /**
     * Read with a default of 0, so it is non-null after initIntentData despite its nullable type.
     */
    var topicId: Long? = null

    var topicTitle: String? = null

    /**
     * After initIntentData this holds element copies; the same list instance goes to both
     * fragments, and its size is the title's denominator.
     */
    var imageDatas: ArrayList<PublishImage> = arrayListOf()

    /**
     * When true, the back button shows a close icon instead of the back arrow.
     */
    var isNeedFinish: Boolean = false

    var titleText: TextView? = null

    var rightText: TextView? = null


    var mFragments: ArrayList<Fragment> = ArrayList()

    /**
     * Tab titles; index i pairs with mEditTabEntrys[i], and initFragments casts entry 0 to the
     * filter fragment and entry 1 to the size fragment, so this order must not change.
     */
    var mEditTabs: List<String> = listOf(
        "滤镜",
        "裁剪"
    )

    var mEditTabEntrys: List<Class<out BaseFragment>> =
        listOf(
            PublishImageEditFilterFragment::class.java,
            PublishEditSizeFragment::class.java
        )

    var imageVp: PublishImageEditPager? = null

    var editFilterfragment: PublishImageEditFilterFragment? = null

    var editSizefragment: PublishEditSizeFragment? = null

    var mOnClickListener: ImageEditController? = null

    var bgCropImage: ImageView? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_publish_edit
    }

    /**
     * -1 means no preset size; initFragments opens the crop page only when both width and height
     * differ from -1.
     */
    var width: Int = -1
    var height: Int = -1

    /**
     * When false, initFragments removes all padding from the image pager.
     */
    var needToPublish: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initIntentData()

        initViews()
    }

    private fun initIntentData() {
        topicId = intent.getLongExtra(KEY_TOPIC_ID, 0)
        topicTitle = intent.getStringExtra(KEY_TOPIC_TITLE)
        imageDatas = intent.getParcelableArrayListExtra(KEY_IMAGE_DATA) ?: ArrayList()
        width = intent.getIntExtra(KEY_IMAGE_WIDTH, -1)
        height = intent.getIntExtra(KEY_IMAGE_HEIGHT, -1)
        needToPublish = intent.getBooleanExtra(KEY_NEED_TO_PUBLISH_ACTIVITY, true)
        isNeedFinish = intent.getBooleanExtra(KEY_NEED_FINISH, false)
        // An empty or missing image list ends the activity.
        if (imageDatas.size <= 0) {
            finish()
        }
        //防止初始图片对原图进行修改
        val inputIterator = imageDatas.iterator()
        val images = arrayListOf<PublishImage>()
        while (inputIterator.hasNext()) {
            val image = inputIterator.next()
            images.add(image.copy())
        }
         imageDatas = images
        // Created here, before initViews, because initTitleBar and initBottomButton attach this
        // controller as their click listener; building it later would leave those listeners null.
        mOnClickListener = ImageEditController(
            this,
            intent.getBooleanExtra(KEY_FROM_PUBLISH, false),
            intent.getBooleanExtra("is_from_webview_detail",false),
            intent.getBooleanExtra("is_from_splash", false)
        )
    }


    private fun initViews() {

        // initImageVp runs before initFragments because setting page 1 there can trigger
        // onPageSelected, and updatePosition then reads imageVp.
        initTitleBar()

        initImageVp()

        initFragments()

        initBottomButton()

        bgCropImage = findViewById(R.id.bg_crop_image)
    }


    private fun initTitleBar() {
        val backBtn = findViewById<ImageView>(R.id.iv_back)
        backBtn!!.visibility = View.VISIBLE

        backBtn!!.setOnClickListener(mOnClickListener)
        if (isNeedFinish) {
            backBtn!!.setImageResource(R.drawable.ic_close)
        } else {
            backBtn!!.setImageResource(R.drawable.back)
        }

        titleText = findViewById<TextView>(R.id.tv_title)

        titleText?.visibility = View.VISIBLE
        // Counter format is position over count, for example 1/3 with three images; changeTitle
        // rewrites it later.
        titleText?.text = "1/${imageDatas.size}"
        findViewById<View>(R.id.iv_right_btn)!!.visibility = View.INVISIBLE
        findViewById<View>(R.id.title_rl_follow)!!.visibility = View.INVISIBLE
        findViewById<View>(R.id.iv_right_btn_sec)!!.visibility = View.INVISIBLE

        rightText = findViewById<TextView>(R.id.tv_right_text)
        rightText?.visibility = View.VISIBLE
        // enableEditFilter repeats this same choice, so returning from the crop tab restores the
        // right text.
        if (intent.getBooleanExtra(KEY_FROM_PUBLISH_EDIT, false)) {
            rightText?.setText(R.string.image_edit_right_text_ok)
        } else {
            rightText?.setText(R.string.image_edit_right_text)
        }
        rightText?.setOnClickListener(mOnClickListener)
        rightText?.isEnabled = true
        rightText?.setTextColor(Color.parseColor("#000000"))
    }

    private fun initFragments() {
        mFragments.clear()
        val args = Bundle()
        // Both fragments receive this one Bundle and therefore the same list instance.
        args.putParcelableArrayList(KEY_IMAGE_DATA, imageDatas)

        editFilterfragment =
            Fragment.instantiate(
                this,
                mEditTabEntrys[0].name,
                args
            ) as PublishImageEditFilterFragment
        mFragments.add(editFilterfragment!!)

        editSizefragment = Fragment.instantiate(
            this,
            mEditTabEntrys[1].name,
            args
        ) as PublishEditSizeFragment;
        mFragments.add(editSizefragment!!)
        // Registered before setViewPager and before the page-1 switch, so that switch also reaches
        // updatePosition.
        findViewById<ViewPager>(R.id.vp_feed)!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                updatePosition(position)
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                Log.d(TAG,"onPageScrolled");
            }

            override fun onPageScrollStateChanged(state: Int) {
                Log.d(TAG,"onPageScrollStateChanged");
            }
        })

        findViewById<SlidingTabLayout>(R.id.sub_tab_view)!!.setViewPager(
            findViewById<ViewPager>(R.id.vp_feed)!!,
            mEditTabs,
            supportFragmentManager,
            mFragments,
            0
        )

        // A preset size opens the crop tab directly
        if (width != -1 && height != -1) {
            findViewById<ViewPager>(R.id.vp_feed)!!.currentItem = 1
            // A height of 1 pixel effectively collapses the bottom tab container in preset-size
            // mode.
            findViewById<RelativeLayout>(R.id.edit_bottom_container)!!.layoutParams.height = 1
            findViewById<RelativeLayout>(R.id.edit_bottom_container)!!.setBackgroundColor(
                resources.getColor(
                    R.color.black_80
                )
            )
        }
        if (!needToPublish) {
            findViewById<ControlScrollViewPage>(R.id.vp_publish_image)!!.setPadding(0, 0, 0, 0)
        }
    }

    /**
     * Filter mode re-enables swiping, restores the counter and the right text, and hides the crop
     * layer.
     */
    public fun enableEditFilter() {
        findViewById<ControlScrollViewPage>(R.id.vp_publish_image)!!.setBackgroundColor(
            resources.getColor(
                R.color.white
            )
        )
        findViewById<ControlScrollViewPage>(R.id.vp_publish_image)!!.setCanScroll(true)
        titleText?.visibility = View.VISIBLE
        if (intent.getBooleanExtra(KEY_FROM_PUBLISH_EDIT, false)) {
            rightText?.setText(R.string.image_edit_right_text_ok)
        } else {
            rightText?.setText(R.string.image_edit_right_text)
        }
        findViewById<RelativeLayout>(R.id.rl_crop)!!.visibility = View.GONE
    }

    /**
     * Crop mode disables swiping of the image pager, hides the counter and apply-all, shows the
     * crop layer and switches the right text.
     */
    public fun enableEditSize() {
        findViewById<ControlScrollViewPage>(R.id.vp_publish_image)!!.setBackgroundColor(
            resources.getColor(
                R.color.publish_size_bg
            )
        )
        findViewById<ControlScrollViewPage>(R.id.vp_publish_image)!!.setCanScroll(false)
        titleText?.visibility = View.INVISIBLE
        findViewById<TextView>(R.id.tv_aplly_all)?.visibility = View.GONE
        findViewById<RelativeLayout>(R.id.rl_crop)!!.visibility = View.VISIBLE
        rightText?.setText(R.string.image_edit_size_right_text)
    }

    private fun updatePosition(position: Int) {
        if (position == 0) {
            enableEditFilter()
            // Apply-all reappears only when the filter fragment reports a selected value other
            // than the empty string.
            if (this.editFilterfragment != null && this.editFilterfragment!!.getSelectedFilterValue() != "") {
                findViewById<TextView>(R.id.tv_aplly_all)!!.visibility = View.VISIBLE
            }
            imageVp?.setClipToPadding(false)
        } else {
            enableEditSize()
            findViewById<TextView>(R.id.tv_aplly_all)?.visibility = View.GONE
            println("updatePosition PublishImageEditPager 222" + ((imageVp?.viewPager2?.adapter)as PublishImageEditPager.ImageAdapter).currentImage)
            // Points the crop view at the image view currently shown by the pager's adapter; both
            // casts assume the adapter is a PublishImageEditPager.ImageAdapter.
            this.editSizefragment?.resetCropView( ((imageVp?.viewPager2?.adapter) as PublishImageEditPager.ImageAdapter).currentImage as View )
            // Clipping is on in crop mode and off in filter mode, so only filter mode draws
            // content inside the pager padding.
            imageVp?.setClipToPadding(true)
        }
        // Selects the same page again without animation, keeping the pager on its current image
        // after the clipping change.
        imageVp?.viewPager2?.let { it.setCurrentItem(it.currentItem, false) }
    }

    private fun initBottomButton() {
        findViewById<TextView>(R.id.tv_aplly_all)!!.setOnClickListener(mOnClickListener)
    }

    private fun initImageVp() {
        this.imageVp =
            PublishImageEditPager(
                this,
                intent?.getIntExtra(KEY_IMAGE_POSITION, 0)!!
            )
    }

    /**
     * super.onBackPressed is not called, so whether back closes the screen depends entirely on the
     * controller.
     */
    override fun onBackPressed() {
        mOnClickListener?.handleBack()
    }

    fun changeTitle(index: Int) {
        // Posted to the main thread so callers on any thread can update the counter; index is
        // shown unchanged, so 1-based callers get 1/N for the first image.
        MainThreadHelper.runOnMainThread(Runnable {
            titleText?.text = "${index}/${imageDatas.size}"
        })

    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after super.onDestroy and is skipped if the size fragment was never created.
        this.editSizefragment?.clearCropCache()
    }

    override fun finish() {
        // Every finish call sets the size fragment's loaded flag first; it does nothing while the
        // fragment is still null, as with the empty-list finish in initIntentData.
        editSizefragment?.loaded = true
        super.finish()
    }

    /**
     * These three string-keyed maps are public and are not read or written anywhere in this class.
     */
    var mProcessSavedFilePath: MutableMap<String,String> = mutableMapOf<String,String>()
    var mOriSavedFilePath: MutableMap<String,String> = mutableMapOf<String,String>()
    var mProcessBitmap: MutableMap<String,Bitmap> = mutableMapOf<String,Bitmap>()


    /**
     * Intent extra keys; initIntentData also reads two literal keys, is_from_webview_detail and
     * is_from_splash, that are not listed here.
     */
    companion object {
        const val KEY_NEED_FINISH = "need_finish"
        const val KEY_NEED_TO_PUBLISH_ACTIVITY = "need_to_publish_activity"
        const val KEY_IMAGE_DATA = "image_data"
        const val KEY_TOPIC_ID = "topic_id"
        const val KEY_TOPIC_TITLE = "topic_title"
        const val KEY_IMAGE_POSITION = "image_position"
        const val KEY_IMAGE_WIDTH = "image_width"
        const val KEY_IMAGE_HEIGHT = "image_height"
        const val KEY_FROM_PUBLISH_EDIT = "from_publish_edit"
        const val KEY_FROM_PUBLISH = "from_publish"
    }
}
