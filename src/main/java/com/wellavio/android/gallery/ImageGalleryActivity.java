/*
 * Shows a full-screen, swipeable gallery of images passed in through an Intent. For each page it
 * loads the thumbnail first and then the full-size image, and it plays enter and exit animations
 * using rectangles that a listener supplies over a Binder. startImageGalleryActivity packs the
 * image lists, focus points, start index and listener into the Intent, and onCreate reads them
 * back and builds a ViewPager whose adapter inflates one zoomable view per page. Thumbnail and
 * large lists are read by the same index, and currentPosition, updated by onPageSelected, drives
 * saving, closing and listener calls.
 */
package com.wellavio.android.gallery;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.memory.PooledByteBufferInputStream;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.interfaces.SettableDraweeHierarchy;
import com.facebook.drawee.view.DraweeHolder;
import com.facebook.imagepipeline.request.ImageRequest;
import com.wellavio.android.common.ui.BaseActivity;
import com.wellavio.android.common.ui.ToastManager;
import com.wellavio.android.common.ui.binding.ImageLoader;
import com.wellavio.android.common.utils.image.ImageSaver;
import com.wellavio.android.common.widget.touchtileimageview.PullDownToDismissStyle;
import com.wellavio.android.common.widget.touchtileimageview.StreamSource;
import com.wellavio.android.common.widget.touchtileimageview.TransitionCallback;
import com.wellavio.android.gallery.transform.ImageMatrixCalculator;
import com.wellavio.android.gallery.widget.DotIndicatorView;
import com.wellavio.android.gallery.widget.DraweeImageViewTouch;
import com.wellavio.android.gallery.widget.SaveImageDialog;
import com.wellavio.android.life.task.TaskManager;
import com.wellavio.android.module.concurrent.MainThreadHelper;
import com.wellavio.android.model.FocusPoint;
import com.wellavio.android.model.IGalleryAnimListener;
import com.wellavio.android.model.Image;
import com.wellavio.android.model.ImageUrl;

import logging.core.Logger2;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

/**
 * 高清画廊：画廊Activity
 */
public class ImageGalleryActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

  /**
   * 传递缩略图列表，下标需与原图列表对齐
   */
  public static final String EXTRA_IMAGE_THUMBS = "image_thumbs";
  /**
   * 传递原图列表，下标需与缩略图列表对齐
   */
  public static final String EXTRA_IMAGE_LARGES = "image_larges";

  /**
   * Read by the same index as largeImages; each entry's width and height set the page's aspect
   * ratio before any pixels arrive, and its URL list supplies the thumbnail requests.
   */
  private List<Image> thumbImages;
  /**
   * Its size is both the page count and the dot count; an empty or absent list makes onCreate
   * finish before any view is set up.
   */
  private List<Image> largeImages;
  /**
   * Optional crop region per index; where the list or an entry is null, a region of left 0, top 0,
   * width 1, height 1 is used instead.
   */
  private List<FocusPoint> focusPoints;
  private DotIndicatorView dotIndicator;
  private ViewPager viewPager;
  private ImageView maskImageView;
  /**
   * Its alpha follows transition progress from 0 to 1, fading the backdrop in on entry and out
   * while a page is dragged down.
   */
  private View overlayView;
  /**
   * Obtained from the Binder in the Intent; it supplies the source rectangles for the enter and
   * exit animations and receives page-change and download notices, so every call on it can throw
   * RemoteException.
   */
  private IGalleryAnimListener animListener;
  //当前选中的页面下标
  private int currentPosition;
  // view pager 中当前页面的 main view
  private View currentItemView;
  /**
   * Created in initViews, shown on long press of a loaded page, and dismissed in onPause.
   */
  private SaveImageDialog menuDialog;
  private boolean hasPendingLoad = false;
  /**
   * Start index from the Intent; only the page at this index can play the enter animation.
   */
  private int initialPosition = 0;
  /**
   * Cleared the first time the start page is built, so if the pager destroys and rebuilds that
   * page later it loads without animating again.
   */
  private boolean isFirstShow = true;

  /**
   * Each page's root view is also the key object returned to the pager, which is why
   * isViewFromObject compares identity and destroyItem removes that same view.
   */
  private PagerAdapter pagerAdapter = new PagerAdapter() {
    @Override
    public int getCount() {
      return largeImages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
      return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      container.removeView((View) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
      super.setPrimaryItem(container, position, object);
      // Remembered so onBackPressed can find the drawee of the page on screen.
      currentItemView = (View) object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      View itemView = LayoutInflater.from(container.getContext())
          .inflate(R.layout.module_gallery_item_vp, container, false);
      final DraweeImageViewTouch imageView = itemView.findViewById(R.id.item_drawee_image);
      final LottieAnimationView loadingView = itemView
          .findViewById(R.id.item_lottie_loading);
      imageView.setPullDownToDismissStyle(PullDownToDismissStyle.TransitionAndScale);
      imageView.setScaleToDismissEnabled(true);
      imageView.setMultiThreadDecodeEnabled(true);
      // Adding 0f forces float division; a 1080 by 1920 thumbnail gives 0.5625 instead of integer
      // 0.
      imageView
          .setImageAspectRatio(
              (thumbImages.get(position).getWidth() + 0f) / thumbImages.get(position).getHeight());
      imageView.setPlaceHolderBackgroundColor(Color.parseColor("#f5f5f7"));
      // Draws nothing itself; when Fresco delivers the thumbnail it only hands the drawable to
      // imageView, while progress, failure and retry are ignored.
      SettableDraweeHierarchy thumbResultListener = new SettableDraweeHierarchy() {

        @Override
        public Drawable getTopLevelDrawable() {
          return null;
        }

        @Override
        public void setImage(Drawable drawable, float v, boolean b) {
          if (drawable == null) {
            // A null drawable goes to setFailure, which does nothing here, so the placeholder
            // colour stays.
            setFailure((Throwable) null);
          } else {
            Logger2.withTag("ImageGalleryActivity").log("hierarchy set image");
            imageView.setImageDrawable(drawable);
          }
        }

        @Override
        public void setProgress(float progress, boolean b) {
        }

        @Override
        public void setFailure(Throwable throwable) {
        }

        @Override
        public void setControllerOverlay(Drawable drawable) {
        }

        @Override
        public void reset() {

        }

        @Override
        public void setRetry(Throwable throwable) {
        }
      };
      // Only the first build of the start page animates in; every other page, and any rebuild,
      // loads its thumbnail and full image straight away.
      if (initialPosition == position && isFirstShow) {
        isFirstShow = false;
        loadWithEnterAnimation(imageView, position, thumbResultListener, loadingView);
      } else {
        loadWithoutAnimation(imageView, position, thumbResultListener, loadingView);
      }
      imageView.setPullDownToDismissStyle(PullDownToDismissStyle.TransitionAndScale);
      imageView.setScaleToDismissEnabled(true);
      // The view must be added and returned as the same object, since isViewFromObject matches by
      // identity.
      container.addView(itemView);
      return itemView;
    }
  };

  /**
   * Starts the thumbnail load, then animates the page out of its rectangle on the calling screen;
   * the full image is requested only once the animation reports progress 1, after which
   * loadOriginImage installs its own callback.
   */
  private void loadWithEnterAnimation(final DraweeImageViewTouch imageView, final int position,
      SettableDraweeHierarchy thumbResultListener, final LottieAnimationView loadingView) {
    PipelineDraweeControllerBuilder pipeline = Fresco
        .newDraweeControllerBuilder();
    DraweeHolder thumbHierarchy = DraweeHolder
        .create(thumbResultListener, imageView.getContext());
    // Fresco tries the requests built from the thumbnail's URL list in order and shows the first
    // one that yields an image.
    pipeline.setFirstAvailableImageRequests(ImageLoader.buildRequests(thumbImages.get(position).getUrl_list()));
    thumbHierarchy.setController(pipeline.build());
    imageView.springBack(thumbHierarchy);
    FocusPoint fp;
    // Uses the page's focus region when one was passed, else the whole image.
    if (focusPoints != null && focusPoints.get(position) != null) {
      fp = focusPoints.get(position);
    } else {
      fp = new FocusPoint(0, 0, 1, 1);
    }
    try {
        // The calculator gets the region's width, height and centre; a region with left 0.2, top
        // 0.1, width 0.5 and height 0.4 gives a centre of (0.45, 0.3), and the default region
        // gives (0.5, 0.5).
        imageView.animateIn(animListener.getViewRect(position), animListener.getVisibleRect(position),
            new ImageMatrixCalculator((float) fp.getWidth(), (float) fp.getHeight(),
                (float) (fp.getLeft() + fp.getWidth() / 2.0),
                (float) (fp.getTop() + fp.getHeight() / 2.0)), false, null);
    } catch (RemoteException e) {
      e.printStackTrace();
    }
    imageView.setCallback(new TransitionCallback() {
      @Override
      public void onProgress(float v) {
        // At progress 0 the listener is told the start page is selected, posted to the view's
        // queue rather than called inside the progress callback.
        if (v == 0f) {
          imageView.post(new Runnable() {
            @Override
            public void run() {
              try {
                animListener.onPageSelectedChanged(initialPosition);
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
          });
        }
        // Progress 1 means the enter animation has finished, so the full image load begins only
        // now.
        if (v == 1f) {
          loadOriginImage(imageView, position, loadingView);
        }
        overlayView.setAlpha(v);
      }

      @Override
      public void onClick() {
        // Tapping closes through onBackPressed so the exit animation plays.
        ImageGalleryActivity.this.onBackPressed();
      }

      @Override
      public void onLongPress() {

      }

      @Override
      public void onDismiss() {
        ImageGalleryActivity.this.onBackPressed();
      }

      @Override
      public void onSettled() {

      }

      @Override
      public void onCancel() {

      }
    });
  }

  /**
   * Starts the thumbnail and the full image together with no enter transition; used for every page
   * except the first showing of the start page.
   */
  private void loadWithoutAnimation(final DraweeImageViewTouch imageView, int position,
      SettableDraweeHierarchy thumbResultListener, LottieAnimationView loadingView) {
    PipelineDraweeControllerBuilder pipeline = Fresco
        .newDraweeControllerBuilder();
    DraweeHolder thumbHierarchy = DraweeHolder
        .create(thumbResultListener, imageView.getContext());
    pipeline.setFirstAvailableImageRequests(ImageLoader.buildRequests(thumbImages.get(position).getUrl_list()));
    thumbHierarchy
        .setController(
            pipeline.build());
    imageView.springBack(thumbHierarchy);
    loadOriginImage(imageView, position, loadingView);
  }

  /**
   * Picks one of three load paths: non-GIF images no larger than 2280 on either side go through a
   * Drawee controller, larger ones are fetched as encoded bytes and streamed to the view, and GIFs
   * go through a controller that animates. The loading animation runs until a result or failure
   * arrives, and the callback set at the end replaces any earlier one.
   */
  private void loadOriginImage(final DraweeImageViewTouch imageView, final int position, final LottieAnimationView loadingView) {
    loadingView.setVisibility(View.VISIBLE);
    loadingView.playAnimation();
    // Only the streaming branch uses this first URL; the other branches pass the whole URL list.
    String originUrl = largeImages.get(position).getUrl_list().get(0).getUrl();
    if (!largeImages.get(position).is_gif()) {
      int imageHeight = largeImages.get(position).getHeight();
      int imageWidth = largeImages.get(position).getWidth();
      final int maxHeightWidth = 2280;
      // Both sides must be within the limit; 2000 by 2280 loads as a drawable, while 2000 by 3000
      // is streamed because 3000 exceeds 2280.
      if (imageHeight <= maxHeightWidth && imageWidth <= maxHeightWidth) {
        SettableDraweeHierarchy originResultListener = new SettableDraweeHierarchy() {
          @Override
          public Drawable getTopLevelDrawable() {
            return null;
          }

          @Override
          public void setImage(Drawable drawable, float v, boolean b) {
            // The loading animation is stopped whether or not a drawable arrived.
            loadingView.setVisibility(View.INVISIBLE);
            loadingView.cancelAnimation();
            if (drawable == null) {
              setFailure((Throwable) null);
            } else {
              imageView.setImageDrawable(drawable);
              // The listener hears about the download only when a drawable was actually shown.
              if (animListener != null) {
                try {
                  animListener.onOriginPictureDownloaded(position);
                } catch (RemoteException e) {
                  e.printStackTrace();
                }
              }
            }
          }

          @Override
          public void setProgress(float progress, boolean b) {
          }

          @Override
          public void setControllerOverlay(Drawable drawable) {
          }

          @Override
          public void setFailure(Throwable throwable) {
            loadingView.setVisibility(View.INVISIBLE);
            loadingView.cancelAnimation();
          }

          @Override
          public void reset() {
          }

          @Override
          public void setRetry(Throwable throwable) {
          }
        };
        PipelineDraweeControllerBuilder originPipeline = Fresco
            .newDraweeControllerBuilder();
        DraweeHolder originHierarchy = DraweeHolder
            .create(originResultListener, imageView.getContext());
        originPipeline.setFirstAvailableImageRequests(ImageLoader.buildRequests(largeImages.get(position).getUrl_list()));
        // Lets animated results start playing as soon as they are attached.
        originPipeline.setAutoPlayAnimations(true);
        originHierarchy.setController(
            originPipeline.build());
        imageView.springBack(originHierarchy);
      } else {
        //图片尺寸过大时，以流的方式加载
        Fresco.getImagePipeline()
            .fetchEncodedImage(ImageRequest.fromUri(originUrl), this)
            .subscribe(new BaseDataSubscriber<CloseableReference<PooledByteBuffer>>() {
              @Override
              protected void onNewResultImpl(final DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                loadingView.setVisibility(View.INVISIBLE);
                loadingView.cancelAnimation();
                // Intermediate results are skipped and only the final one is shown, though the
                // loading animation is hidden on the first callback.
                if (!dataSource.isFinished()) {
                  return;
                }
                final CloseableReference<PooledByteBuffer> result = dataSource.getResult();
                if (result != null) {
                  final PooledByteBuffer buffer = result.get();
                  if (buffer != null) {
                    // The buffer reference stays open while the view reads from the stream;
                    // onFinish closes it, so the buffer must not be read after that.
                    imageView.setImageFile(new StreamSource() {
                      @Override
                      public InputStream openStream() {
                        return new PooledByteBufferInputStream(buffer);
                      }

                      @Override
                      public void onFinish() {
                        CloseableReference.closeSafely(result);
                      }
                    });
                  }
                }
              }

              @Override
              protected void onFailureImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                dataSource.getFailureCause();
                loadingView.setVisibility(View.INVISIBLE);
                loadingView.cancelAnimation();
              }
            }, UiThreadImmediateExecutorService.getInstance());
      }
    } else {
      //处理webpgif
      SettableDraweeHierarchy originResultListener = new SettableDraweeHierarchy() {
        @Override
        public Drawable getTopLevelDrawable() {
          return null;
        }

        @Override
        public void setImage(Drawable drawable, float v, boolean b) {
          loadingView.setVisibility(View.INVISIBLE);
          loadingView.cancelAnimation();
          if (drawable == null) {
            setFailure((Throwable) null);
          } else {
            if (drawable instanceof com.facebook.fresco.animation.drawable.AnimatedDrawable2) {
              Logger2.withTag("ImageGalleryActivity").log("hierarchy set webp gif image");
              ((com.facebook.fresco.animation.drawable.AnimatedDrawable2) drawable).start();
              imageView.setImageDrawable(drawable);
            }
          }
        }

        @Override
        public void setProgress(float progress, boolean b) {
        }

        @Override
        public void setControllerOverlay(Drawable drawable) {
        }

        @Override
        public void setFailure(Throwable throwable) {
          loadingView.setVisibility(View.INVISIBLE);
          loadingView.cancelAnimation();
        }

        @Override
        public void reset() {
        }

        @Override
        public void setRetry(Throwable throwable) {
        }
      };
      PipelineDraweeControllerBuilder originPipeline = Fresco
          .newDraweeControllerBuilder();
      DraweeHolder originHierarchy = DraweeHolder
          .create(originResultListener, imageView.getContext());
      originPipeline.setFirstAvailableImageRequests(ImageLoader.buildRequests(largeImages.get(position).getUrl_list()));
      originPipeline.setAutoPlayAnimations(true);
      originHierarchy.setController(
          originPipeline.build());
      imageView.springBack(originHierarchy);
    }
    // Replaces the enter callback; dragging now fades both the overlay and the mask with progress.
    imageView.setCallback(new TransitionCallback() {
      @Override
      public void onProgress(float v) {
        overlayView.setAlpha(v);
        maskImageView.setAlpha(v);
      }

      @Override
      public void onClick() {
        ImageGalleryActivity.this.onBackPressed();
      }

      @Override
      public void onLongPress() {
        // The save menu is offered only once loading has stopped and the view has a drawable to
        // save, and not while the activity is finishing.
        if (!loadingView.isAnimating() && imageView.hasTopDrawable()) {
          if (menuDialog != null && !isFinishing()) {
            menuDialog.show();
          }
        }
      }

      @Override
      public void onDismiss() {
        // Dots are hidden before the exit animation starts so they don't linger over it.
        dotIndicator.setVisibility(View.INVISIBLE);
        ImageGalleryActivity.this.onBackPressed();

      }

      @Override
      public void onSettled() {

      }

      @Override
      public void onCancel() {

      }
    });
  }

  /**
   * Reacts only when the first permission in the result is storage write; a grant saves at once,
   * while a denial after which no rationale should be shown gets a toast asking for the
   * permission.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (permissions.length > 0 && permissions[0].equals(WRITE_EXTERNAL_STORAGE)) {
      if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        saveImage();
      } else {
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)) {
          ToastManager.showCentered(this, "请允许存储权限");
        }
      }
    }
  }

  /**
   * Runs on the TaskManager rather than inline. It looks up the cached bitmap for the current
   * page, using the large image first and the thumbnail if that is not cached, and both save
   * callbacks switch to the main thread before showing a toast.
   */
  private void saveImage() {
    TaskManager.getInstance().execute(new Runnable() {
      @Override
      public void run() {
        // currentPosition is read when the task runs, not when save was tapped.
        Bitmap bitmap = ImageLoader.findCachedBitmap(largeImages.get(currentPosition));
        if(bitmap == null){
          bitmap = ImageLoader.findCachedBitmap(thumbImages.get(currentPosition));
        }
        ImageSaver.INSTANCE
            .saveBitmap(ImageGalleryActivity.this, bitmap, new ImageSaver.SaveCallback() {
              @Override
              public void onSaved(final String path) {
                MainThreadHelper.runOnMainThread(new Runnable() {
                  @Override
                  public void run() {
                    // The toast includes the path reported by the saver.
                    ToastManager.showCenteredWithIcon(ImageGalleryActivity.this, "图片已保存至" + path, Gravity.BOTTOM);
                  }
                });

              }

              @Override
              public void onError(final String msg) {
                MainThreadHelper.runOnMainThread(new Runnable() {
                  @Override
                  public void run() {
                    ToastManager.showCenteredWithIcon(ImageGalleryActivity.this, msg, Gravity.BOTTOM);
                  }
                });
              }
            });
      }
    });
  }

  /**
   * 开启画廊界面 使用Intent+Bundle结合传递数据
   *
   * @param activity        上一个界面
   * @param bundle          ActivityOptions Bundle
   * @param m_w_Images      原图集合
   * @param thumbUrls       缩略图集合
   * @param focusPoints     焦点集合
   * @param position        默认显示图片
   * @param animListener    画廊动画监听器
   */
  public static void startImageGalleryActivity(Activity activity, Bundle bundle,
      ArrayList<Image> m_w_Images, ArrayList<Image> thumbUrls, ArrayList<FocusPoint> focusPoints,
      int position, IGalleryAnimListener.Stub animListener) {
    // Lists travel as parcelable extras under fixed keys that readIntentExtras reads back, and the
    // start index goes under "position".
    Intent intent = new Intent(activity, ImageGalleryActivity.class);
    intent.putParcelableArrayListExtra("image_focus_points", focusPoints);
    intent.putParcelableArrayListExtra(EXTRA_IMAGE_THUMBS, thumbUrls);
    intent.putParcelableArrayListExtra(EXTRA_IMAGE_LARGES, m_w_Images);
    intent.putExtra("position", position);
    // The listener goes in as a raw Binder inside a separate Bundle, merged into the extras so the
    // receiver can pull it back with getBinder.
    Bundle gBundle = new Bundle();
    gBundle.putBinder("listener", animListener);
    intent.putExtras(gBundle);
    // The caller's options Bundle is passed through unchanged to drive the window transition.
    activity.startActivity(intent,  bundle);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_image_gallery;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Lays content out behind the status bar and makes the bar transparent so images fill the
    // whole screen.
    getWindow().getDecorView().setSystemUiVisibility(
        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    getWindow().setStatusBarColor(Color.TRANSPARENT);
    // Extras must be read before the check below and before initViews, which both depend on
    // largeImages.
    readIntentExtras();
    if (com.bytedance.common.utility.collection.b_2.a(largeImages)) {
      finish();
      return;
    }
    initViews();
  }

  /**
   * Attaches the adapter before setCurrentItem so the pager can open on the requested page, then
   * sets up the dots, the overlay views and the save dialog.
   */
  private void initViews() {
    viewPager = findViewById(R.id.vp_image_gallery);
    viewPager.setAdapter(pagerAdapter);
    viewPager.setCurrentItem(currentPosition);
    dotIndicator = findViewById(R.id.div_indicator);
    dotIndicator.setCountAndPosition(largeImages.size(), currentPosition);
    // With one image or none there is nothing to page through, so the dots are hidden.
    if (largeImages.size() <= 1) {
      dotIndicator.setVisibility(View.INVISIBLE);
    }
    maskImageView = findViewById(R.id.iv_mask_image_gallery);
    viewPager.addOnPageChangeListener(this);
    overlayView = findViewById(R.id.v_overlay);
    //保存图片弹窗
    menuDialog = new SaveImageDialog(this);
    menuDialog.setCloseListener(new SaveImageDialog.CloseListener() {
      @Override
      public void onClose() {
        if (menuDialog.isShowing()) {
          menuDialog.dismiss();
        }
      }
    });
    menuDialog.setSaveListener(new SaveImageDialog.SaveListener() {
      @Override
      public void onSave() {
        // Without storage permission a request is made with code 0 and onRequestPermissionsResult
        // saves on grant; the dialog is dismissed in both cases.
        if (ContextCompat.checkSelfPermission(ImageGalleryActivity.this, WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED) {
          //申请存储权限
          ActivityCompat
              .requestPermissions(ImageGalleryActivity.this, new String[]{WRITE_EXTERNAL_STORAGE},
                  0);
        } else {
          saveImage();
        }
        if (menuDialog.isShowing()) {
          menuDialog.dismiss();
        }
      }
    });
  }

  /**
   * Reads the lists, focus points and start index from the Intent; the listener is read only when
   * extras exist, so it stays null otherwise.
   */
  private void readIntentExtras() {
    Intent intent = getIntent();
    if (intent != null) {
      focusPoints = intent
          .getParcelableArrayListExtra("image_focus_points");
      largeImages = intent.getParcelableArrayListExtra(EXTRA_IMAGE_LARGES);
      thumbImages = intent.getParcelableArrayListExtra(EXTRA_IMAGE_THUMBS);
      currentPosition = intent.getIntExtra("position", 0);
      // Keeps the start index, since currentPosition changes as the user swipes.
      initialPosition = currentPosition;
      if (intent.getExtras() == null) {
        return;
      }
      // asInterface turns the raw Binder into an IGalleryAnimListener whose calls go across the
      // Binder.
      animListener = IGalleryAnimListener.Stub.asInterface(intent.getExtras().getBinder("listener"));
    }
  }

  /**
   * Plays the exit animation from the current page back toward its rectangle on the calling
   * screen, then finishes. A running GIF is stopped first, and if the listener call fails, or the
   * page has no drawee, the activity finishes without animating.
   */
  @Override
  public void onBackPressed() {
    DraweeImageViewTouch imageView = ((DraweeImageViewTouch) (currentItemView
        .findViewById(R.id.item_drawee_image)));
    if(imageView != null){
      Drawable topDrawable = imageView.getTopDrawable();
      if (topDrawable != null && topDrawable instanceof pl.droidsonroids.gif.GifDrawable) {
        ((GifDrawable) topDrawable).stop();
      }
      FocusPoint fp;
      // Same focus-region fallback as on entry, keyed by the current page instead of the start
      // page.
      if (focusPoints != null && focusPoints.get(currentPosition) != null) {
        fp = focusPoints.get(currentPosition);
      } else {
        fp = new FocusPoint(0, 0, 1, 1);
      }
      try {
        imageView.animateOut(animListener.getViewRect(currentPosition), animListener.getVisibleRect(currentPosition),
            new ImageMatrixCalculator((float) fp.getWidth(), (float) fp.getHeight(),
                (float) (fp.getLeft() + fp.getWidth() / 2.0),
                (float) (fp.getTop() + fp.getHeight() / 2.0)), false, new Runnable() {
              @Override
              public void run() {
                try {
                  // The listener is given -1 rather than a page index once the exit animation
                  // ends, just before the activity finishes.
                  animListener.onPageSelectedChanged(-1);
                } catch (Exception e) {
                  e.printStackTrace();
                }
                ImageGalleryActivity.this.finish();
              }
            }, true);
      } catch (RemoteException e) {
        e.printStackTrace();
        finish();
      }
    }else{
      finish();
    }
  }

  @Override
  protected int getTransitionType() {
    return 3;
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

  }

  /**
   * Keeps the dots, currentPosition and the listener in step with the page the user lands on;
   * failures from the listener are only printed.
   */
  @Override
  public void onPageSelected(int position) {
    dotIndicator.setCurrentPosition(position);
    currentPosition = position;
    try {
      animListener.onPageSelectedChanged(position);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Dismisses the save dialog when the activity is paused, so it is not left showing.
    if (menuDialog != null && menuDialog.isShowing()) {
      menuDialog.dismiss();
    }
  }

  @Override
  public void onPageScrollStateChanged(int state) {

  }
}
