/*
 * Shows the local files picked during publishing as a full-screen gallery you can swipe through.
 * onCreate reads the path array and the starting index from the launching intent. It then installs
 * a PreviewPagerAdapter on the view pager and jumps to that index, and the back view closes the
 * screen. The adapter is an inner class that reads the activity's selectedFiles for its page count
 * and for each page. For every page it builds a zoomable PhotoDraweeView that loads the file
 * through a Fresco request, downsized to the screen width.
 */
package com.wellavio.android.module.publish.activity

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Animatable
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewCompat
import android.view.View
import android.view.ViewGroup

import com.bytedance.apm.agent.instrumentation.ActivityInstrumentation
import com.bytedance.apm.agent.instrumentation.PageInstrumentation
import com.facebook.drawee.backends.pipeline.c
import com.facebook.drawee.backends.pipeline.e
import com.facebook.drawee.controller.a_2
import com.facebook.drawee.drawable.p
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.wellavio.android.common.ui.BaseActivity
import com.wellavio.android.module.publish.R
import com.ss.android.image.photodraweeview.PhotoDraweeView
import kotlinx.android.synthetic.main.activity_preview.*

class PublishPreviewActivity : BaseActivity(), View.OnClickListener {
  private lateinit var adapter: PagerAdapter
  private lateinit var selectedFiles: Array<String>
  private var initialIndex: Int = 0

  override fun getLayoutId(): Int {
    return R.layout.activity_preview
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    // Each lifecycle override puts the super call between an instrumentation trace call flagged
    // true and one flagged false.
    PageInstrumentation.onAction("com.wellavio.android.module.publish.activity.PublishPreviewActivity", "onCreate")
    ActivityInstrumentation.onTrace("com.wellavio.android.module.publish.activity.PublishPreviewActivity", "onCreate",
        true)
    super.onCreate(savedInstanceState)
    adapter = PreviewPagerAdapter(this)
    // This must run before the adapter is set on the pager, because getCount reads this lateinit
    // array as soon as the pager asks for pages.
    selectedFiles = intent.getStringArrayExtra(selectedFilesKey)
    initialIndex = intent.getIntExtra(entryIndexKey, 0)
    viewpager.adapter = adapter
    // This is set after the adapter so the index is checked against a real count: ViewPager clamps
    // it to 0..count-1, so index 5 with three files opens page 2.
    viewpager.currentItem = initialIndex
    back_view.setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) {
        this@PublishPreviewActivity.finish()
      }
    })
    ActivityInstrumentation.onTrace("com.wellavio.android.module.publish.activity.PublishPreviewActivity", "onCreate",
        false)
  }

  override fun onClick(v: View?) {
  }

  companion object {
    /**
     * Intent extra keys that the launching caller must use: a String array of paths and an Int
     * start page.
     */
    val selectedFilesKey = "selected_files"
    val entryIndexKey = "entry_index"
  }

  inner class PreviewPagerAdapter(private val context: Context) : PagerAdapter() {

    /**
     * The screen width in pixels, used for both sides of the resize, so a 1080-pixel-wide screen
     * decodes each image to fit within 1080x1080.
     */
    private val pageWidth: Int

    init {
      val resources = context.resources
      pageWidth = resources.displayMetrics.widthPixels
    }

    override fun instantiateItem(viewGroup: ViewGroup, position: Int): Any {
      // The page view itself is the key object, which is why isViewFromObject compares by identity
      // and destroyItem casts it back to View.
      return createPageView(viewGroup, position)
    }

    override fun getCount(): Int {
      return selectedFiles.size
    }

    fun createPageView(viewGroup: ViewGroup, position: Int): View {
      val fileUri = selectedFiles[position]
      // gesture zoom view
      val photoView = PhotoDraweeView(viewGroup.context)
      val pageLp = ViewGroup.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT)
      photoView.layoutParams = pageLp
      // This applies a hardware layer to the pager container, not the photo view, and repeats on
      // every page creation.
      ViewCompat
          .setLayerType(viewGroup, ViewCompat.LAYER_TYPE_HARDWARE, null)
      val voteFileUri = Uri.parse("file://" + fileUri)
      photoView.hierarchy.a(p.b_2.c_3)
      photoView.hierarchy.c(ColorDrawable(Color.parseColor("#f7f7f7")))
      val request = ImageRequestBuilder
          .newBuilderWithSource(voteFileUri)
          .setResizeOptions(ResizeOptions(pageWidth, pageWidth)).build()
      val controller = c.a().b(photoView.controller) as e
      photoView.controller = (controller
          .b(request) as e)
          .a(PreviewLoadListener(photoView))
          .k()
      // Under the PagerAdapter contract, instantiateItem must add its page to the container, and
      // destroyItem removes it again.
      viewGroup.addView(photoView,
          ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT)
      return photoView
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
      container.removeView(`object` as View)
    }

    override fun isViewFromObject(view: View, `object` : Any): Boolean {
      return view === `object`
    }

    inner class PreviewLoadListener(private val view: PhotoDraweeView) : a_2<ImageInfo>() {
      /**
       * When the image loads, its decoded width and height from ImageInfo are passed on to the
       * page's PhotoDraweeView.
       */
      override fun a(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
        view.a(imageInfo!!.width, imageInfo.height)
      }
    }
  }

  override fun onResume() {
    PageInstrumentation.onAction("com.wellavio.android.module.publish.activity.PublishPreviewActivity", "onResume")
    ActivityInstrumentation.onTrace("com.wellavio.android.module.publish.activity.PublishPreviewActivity", "onResume",
        true)
    super.onResume()
    ActivityInstrumentation.onTrace("com.wellavio.android.module.publish.activity.PublishPreviewActivity", "onResume",
        false)
  }

  override fun onWindowFocusChanged(hasFocus: Boolean) {
    ActivityInstrumentation.onTrace("com.wellavio.android.module.publish.activity.PublishPreviewActivity",
        "onWindowFocusChanged", true)
    super.onWindowFocusChanged(hasFocus)
  }
}
