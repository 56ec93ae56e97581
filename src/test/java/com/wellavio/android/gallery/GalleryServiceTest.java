/*
 * Drives the gallery and crop screens under Robolectric. Each test builds a plain host activity
 * and calls GalleryService_Proxy on it, then takes the intent the host recorded and builds the
 * started screen from it through openGallery or openCrop. The gallery tests feed it Image models
 * made by image() over JPEGs written by localImage() or a file served by the test server. They
 * drive the screen with made-up touch events and check the pager position, the positions the
 * Listener recorded, and the saved picture file. The crop tests check the result code and, after a
 * confirm, the size of the written file. waitFor covers results that the image pipeline or file
 * writes deliver later.
 */
package com.wellavio.android.gallery;

import static com.mitanex.android.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.mitanex.android.TestSupport;
import com.wellavio.android.auto.GalleryService_Proxy;
import com.wellavio.android.common.widget.touchtileimageview.TouchBaseImageView;
import com.wellavio.android.gallery.crop.CropImageActivity;
import com.wellavio.android.gallery.widget.DraweeImageViewTouch;
import com.wellavio.android.model.FocusPoint;
import com.wellavio.android.model.IGalleryAnimListener;
import com.wellavio.android.model.Image;
import com.wellavio.android.model.ImageUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Gallery and crop, opened through GalleryService_Proxy the way feed cells and the avatar picker call it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the image pipeline decodes into the bitmaps it pools, as on a device
public class GalleryServiceTest {

    @Test
    public void tapOpensGalleryAtImageAndSwipeShowsNext() {
        // The host only serves as the caller: its shadow records the intent the proxy starts, and
        // openGallery reads it from there.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<Image> images = new ArrayList<>();
        ArrayList<FocusPoint> focus = new ArrayList<>();
        // Three 300x200 pictures, each with a full-frame focus point; the same list is passed as
        // both image lists.
        for (int i = 0; i < 3; i++) {
            images.add(image(localImage("g" + i + ".jpg", 300, 200), 300, 200));
            focus.add(new FocusPoint(0, 0, 1, 1));
        }
        Listener listener = new Listener();
        // Start index 1 opens the middle of the three pictures, so a left swipe has a next page to
        // reach (index 2).
        GalleryService_Proxy.INSTANCE.goToGalleryActivity(host, null, images, images, focus, 1, listener);
        ImageGalleryActivity gallery = openGallery(host);
        ViewPager pager = gallery.findViewById(R.id.vp_image_gallery);
        // Checking 1 before the swipe shows the start index was applied, so the 2 afterwards can
        // only come from the swipe.
        assertEquals(1, pager.getCurrentItem());

        swipeLeft(pager);
        assertEquals(2, pager.getCurrentItem());
        // contains leaves out of the check any other calls the listener got, such as one for the
        // opening page.
        assertTrue(listener.selected.contains(2));
    }

    @Test
    public void longPressSaveWritesImageFile() throws Exception {
        // The save writes into the public Pictures folder, so the write permission is granted and
        // storage marked mounted before anything opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A picture from the server, as feed cells open the gallery (it is kept in the pipeline's disk cache).
        String url = TestSupport.startServer() + "/static/blue.png";
        // An 8x8 picture; the width decoded from the saved file at the end must be this 8.
        ArrayList<Image> images = new ArrayList<>(Collections.singletonList(image(url, 8, 8)));
        GalleryService_Proxy.INSTANCE.goToGalleryActivity(host, null, images, images,
                new ArrayList<>(Collections.singletonList(new FocusPoint(0, 0, 1, 1))), 0, new Listener());
        ImageGalleryActivity gallery = openGallery(host);
        DraweeImageViewTouch imageView = gallery.findViewById(R.id.item_drawee_image);
        // The long press must land on a shown picture, so the test waits until the view has its
        // drawable.
        waitFor(imageView::hasTopDrawable);
        // The download is written to the disk cache beside the decoding: save reads it there.
        waitFor(() -> Fresco.getImagePipelineFactory().getMainFileCache().hasKey(new SimpleCacheKey(url)));

        // DOWN and UP share one down time. Idling the main looper for a second between them lets
        // the view's long-press callback run, which shows the menu dialog.
        long down = SystemClock.uptimeMillis();
        float x = imageView.getWidth() / 2f, y = imageView.getHeight() / 2f;
        imageView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        imageView.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // getLatestDialog gives the dialog shown last, which here is the long-press menu.
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        menu.findViewById(R.id.tv_save_image).performClick();

        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // findImage returns null until a .webp file exists somewhere under Pictures, so waitFor
        // keeps trying until the save has written one.
        File saved = waitFor(() -> findImage(pictures));
        // The file goes to the media scanner once it is written in full.
        waitFor(() -> ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));
        TestSupport.stopServer();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the header sizes into outWidth and outHeight, without
        // decoding pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved.getPath(), bounds);
        assertEquals(8, bounds.outWidth);
    }

    @Test
    public void cropReturnsFileOfRequestedSize() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A 400x300 source against a 200x200 request, so a 200x200 result can only come from the
        // request and not from the source size.
        String url = localImage("avatar-src.jpg", 400, 300);
        File outDir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "crop");
        // Request code 7 is what openCrop checks the host started the crop with; the result goes
        // to outDir under the name "avatar.data".
        GalleryService_Proxy.INSTANCE.goToCropImageActivityForResult(host, 7, 200, 200, url, outDir.getPath(), "avatar.data", true);
        CropImageActivity crop = openCrop(host, 7);
        waitFor(((TouchBaseImageView) crop.findViewById(R.id.gallery_preview))::hasTopDrawable);
        // After the picture is shown, idling the main looper runs the work still posted to it
        // before the confirm tap.
        shadowOf(Looper.getMainLooper()).idle();

        crop.findViewById(R.id.gallery_btn_crop_confirm).performClick();
        // The confirm finishes the screen only after its work is done, so the test waits for
        // finishing before reading the result.
        waitFor(crop::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // BitmapFactory reads the sizes from the file's header, so the .data name does not matter.
        BitmapFactory.decodeFile(new File(outDir, "avatar.data").getPath(), bounds);
        assertEquals(200, bounds.outWidth);
        assertEquals(200, bounds.outHeight);
    }

    @Test
    public void cancelCropReturnsCanceled() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        String url = localImage("avatar-cancel.jpg", 400, 300);
        GalleryService_Proxy.INSTANCE.goToCropImageActivityForResult(host, 8, 200, 200, url,
                RuntimeEnvironment.getApplication().getCacheDir().getPath(), "cancel.data", false);
        // Cancel needs no loaded picture, and it finishes at once, so nothing is awaited here.
        CropImageActivity crop = openCrop(host, 8);
        crop.findViewById(R.id.gallery_btn_crop_cancel).performClick();
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
    }

    private static ImageGalleryActivity openGallery(Activity host) {
        // getNextStartedActivity hands out each recorded intent once; the class check fails early
        // if the proxy started another screen.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(ImageGalleryActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ImageGalleryActivity.class, intent).setup().get();
    }

    private static CropImageActivity openCrop(Activity host, int requestCode) {
        // Reads the start recorded with a request code and checks the code, so the crop is built
        // from the intent the proxy sent for this request.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(requestCode, started.requestCode);
        return Robolectric.buildActivity(CropImageActivity.class, started.intent).setup().get();
    }

    private static Image image(String url, int width, int height) {
        // The url serves as the main address and as the only ImageUrl entry; the given width and
        // height become the model's size.
        return new Image(width, height, url, Collections.singletonList(new ImageUrl(url)), false, false);
    }

    /** A JPEG in the app's cache dir, as a file:// URL. */
    private static String localImage(String name, int width, int height) {
        // A solid blue picture is compressed as a JPEG at quality 90; any write failure turns into
        // an AssertionError so the test fails at its cause.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return "file://" + file.getPath();
    }

    private static void swipeLeft(View pager) {
        // Drags at mid height from 90% to 10% of the width: ten moves 10 ms apart, then UP at 110
        // ms. With a width of 1000 it goes from 900 to 100 in steps of 80 px.
        long down = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f, from = pager.getWidth() * 0.9f, to = pager.getWidth() * 0.1f;
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE,
                    from + (to - from) * i / 10f, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, to, y, 0));
    }

    private static File findImage(File dir) {
        // Depth first, this returns the first .webp file met; listFiles gives null for a folder
        // that is missing or unreadable, and the search then returns null.
        File[] files = dir.listFiles();
        if (files == null) {
            return null;
        }
        for (File f : files) {
            File found = f.isDirectory() ? findImage(f) : (f.getName().endsWith(".webp") ? f : null);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Records only page selections, for the swipe test; the rect queries answer null and download
     * notices are ignored.
     */
    private static final class Listener extends IGalleryAnimListener.Stub {
        final List<Integer> selected = new ArrayList<>();

        @Override
        public void onPageSelectedChanged(int position) {
            selected.add(position);
        }

        @Override
        public void onOriginPictureDownloaded(int position) {
        }

        @Override
        public Rect getViewRect(int position) {
            return null;
        }

        @Override
        public Rect getVisibleRect(int position) {
            return null;
        }
    }
}
