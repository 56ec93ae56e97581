/*
 * Sizes, rotates and positions images for the image edit screen. loadScaledBitmap reads the file's
 * EXIF angle with getExifRotation and fits the decoded bounds into a space taken from the hosting
 * PublishImageEditActivity with calcScaledSize. It then decodes with a sample size, turns the
 * bitmap with rotateBitmap and scales it to the exact fitted size. getAnchorPosition separately
 * turns a view's screen location and rotation into four coordinates. Everything lives in the
 * companion object and keeps no state between calls.
 */
package com.wellavio.android.module.publish.draft

import android.app.Activity
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.view.View
import com.wellavio.android.module.publish.R
import com.wellavio.android.module.publish.activity.publishimageedit.PublishImageEditActivity
import com.ss.android.ttve.utils.a_2
import java.io.FileInputStream
import java.io.FileNotFoundException

class ImageHelper {
    companion object {

        /** dp to px with the system display density. */
        fun dp2px(dp: Float): Float =
                dp * android.content.res.Resources.getSystem().displayMetrics.density

        /**
         * Builds four values from the view's on-screen location, its rotation and the offsets x
         * and y. Every vertical entry is shifted up by a_2.c(activity) plus the title_bar_height
         * dimension. Which of x and y is added, and to which slot, depends on the quarter-turn
         * case chosen below.
         */
        fun getAnchorPosition(activity: Activity, view: View, y: Int, x: Int): IntArray {
            val imagePosition = IntArray(2)
            view.getLocationOnScreen(imagePosition)
            // Counts whole quarter turns of the absolute rotation, so -270f and 270f both give 3
            // and 100f gives 1; the sign of the rotation is lost.
            val rotation = (Math.abs(view.rotation)).toInt() / 90

            val anchorPosition = IntArray(4)
            anchorPosition[0] = imagePosition[0]
            // Odd counts mean 90 or 270 degrees, and the inner test sends 1 to the first branch
            // and 3 to the second; for even counts, 0 and 4 take the first branch and 2 the
            // second.
            if (rotation % 2 != 0) {//横屏时
                if (rotation / 2 % 2 == 0) {//顺时针旋转
                    anchorPosition[1] =
                        imagePosition[1] - y - com.ss.android.ttve.utils.a_2.c(activity) - activity.resources.getDimension(
                            R.dimen.title_bar_height
                        ).toInt()
                    anchorPosition[2] = imagePosition[0] + x
                    anchorPosition[3] =
                        imagePosition[1] - com.ss.android.ttve.utils.a_2.c(activity) - activity.resources.getDimension(
                            R.dimen.title_bar_height
                        ).toInt()
                } else {//逆时针旋转
                    // In this case the offset moves the first entry left by x instead of being
                    // added to the third entry.
                    anchorPosition[0] = imagePosition[0] - x
                    anchorPosition[1] =
                        imagePosition[1] - com.ss.android.ttve.utils.a_2.c(activity) - activity.resources.getDimension(
                            R.dimen.title_bar_height
                        ).toInt()
                    anchorPosition[2] = imagePosition[0]
                    anchorPosition[3] =
                        imagePosition[1] + y - com.ss.android.ttve.utils.a_2.c(activity) - activity.resources.getDimension(
                            R.dimen.title_bar_height
                        ).toInt()
                }
            } else {//竖屏时
                if (rotation / 2 % 2 == 0) {//0度
                    anchorPosition[1] =
                        imagePosition[1] - com.ss.android.ttve.utils.a_2.c(activity) - activity.resources.getDimension(
                            R.dimen.title_bar_height
                        ).toInt();
                    // Here y goes to the third entry and x to the fourth, the reverse of the 90
                    // degree case.
                    anchorPosition[2] = imagePosition[0] + y;
                    anchorPosition[3] =
                        imagePosition[1] - com.ss.android.ttve.utils.a_2.c(activity) - activity.resources.getDimension(
                            R.dimen.title_bar_height
                        ).toInt() + x;
                } else {
                    // The 180 degree case subtracts y from the first entry and x from the second,
                    // leaving the third and fourth at the bare location.
                    anchorPosition[0] = imagePosition[0]-y;
                    anchorPosition[1] = imagePosition[1]-x  - com.ss.android.ttve.utils.a_2.c(activity) - activity.resources.getDimension(
                        R.dimen.title_bar_height
                    ).toInt();
                    anchorPosition[2] = imagePosition[0];
                    anchorPosition[3] =
                        imagePosition[1] - com.ss.android.ttve.utils.a_2.c(activity) - activity.resources.getDimension(
                            R.dimen.title_bar_height
                        ).toInt();
                }

            }
            return anchorPosition
        }

        /**
         * Adds 0.5 so that a caller truncating to Int rounds to nearest: 1dp at density 2.75 gives
         * 3.25, which truncates to 3.
         */
        fun dpToPx(dp: Float): Float {
            val displayMetrics = Resources.getSystem().displayMetrics
            return dp * displayMetrics.density + 0.5f.toFloat()
        }

        /**
         * Fits width by height inside maxWidth by maxHeight while keeping the aspect ratio. If the
         * source is relatively taller than the box the height is pinned, otherwise the width. For
         * 4000x3000 into 1080x1920, 1.33 is not below 0.5625, so the result is 1080x810.
         */
        private fun calcScaledSize(
            width: Int,
            height: Int,
            maxWidth: Int,
            maxHeight: Int
        ): Array<Int> {
            val targetWidth: Int
            val targetHeight: Int
            if (width * 1f / height < maxWidth * 1.0f / maxHeight) {
                targetHeight = maxHeight
                targetWidth = (targetHeight * 1f * width / height).toInt()
            } else {
                targetWidth = maxWidth
                targetHeight = (targetWidth * 1f * height / width).toInt()
            }

            // Both sides are kept at least 1, so a very thin image still yields a usable bitmap
            // size.
            return arrayOf(targetWidth.coerceAtLeast(1), targetHeight.coerceAtLeast(1))
        }

        /**
         * Returns the image at path rotated upright per EXIF and scaled to fit the edit area. It
         * returns null when the file is missing, cannot be decoded or memory runs out. The
         * activity must be a PublishImageEditActivity, since it is cast without a check.
         */
        fun loadScaledBitmap(activity: Activity, path: String): Bitmap? {
            val mPublishImageEditPresenter = activity as PublishImageEditActivity

            try {
                val reqWidth: Int
                val reqHeight: Int
                // Without needToPublish the box is a_2.a(activity) wide and a_2.b minus a_2.c
                // high. With it, twice edit_vp_padding comes off the width, and the title bar and
                // bottom bar heights also come off the height.
                if (!mPublishImageEditPresenter.needToPublish) {
                    reqWidth = a_2.a(activity)
                    reqHeight = a_2.b(activity) - a_2.c(activity)
                } else {
                    reqWidth =
                        a_2.a(activity) - (mPublishImageEditPresenter.resources.getDimension(R.dimen.edit_vp_padding) * 2).toInt()
                    reqHeight =
                        (a_2.b(activity) - a_2.c(activity) - mPublishImageEditPresenter.resources.getDimension(
                            R.dimen.title_bar_height
                        ) - mPublishImageEditPresenter.resources.getDimension(R.dimen.edit_image_bottom_height)).toInt()
                }
                return FileInputStream(path).use { stream ->
                    val orientaionDegree = getExifRotation(path)

                    val opts = BitmapFactory.Options()
                    // This pass only fills outWidth and outHeight and consumes the stream, which
                    // is why a second stream is opened for the real decode.
                    opts.inJustDecodeBounds = true
                    BitmapFactory.decodeStream(stream, null, opts)

                    val sampleSize: Int
                    val scaled: Array<Int>
                    //旋转90或270度时宽高互换
                    val shouldRotateSize = Math.abs(orientaionDegree) / 90 % 2 != 0
                    if (shouldRotateSize) {
                        scaled = calcScaledSize(opts.outHeight, opts.outWidth, reqWidth, reqHeight)
                        // Compares the raw side that becomes the displayed width with the target
                        // width, using integer division: 3000 / 1080 gives 2.
                        sampleSize = opts.outHeight / scaled[0]
                    } else {
                        scaled = calcScaledSize(opts.outWidth, opts.outHeight, reqWidth, reqHeight)
                        sampleSize = opts.outWidth / scaled[0]
                    }
                    val options = BitmapFactory.Options()
                    // A size of 0 or 1 leaves the default, so the full image is decoded.
                    if (sampleSize > 1) {
                        options.inSampleSize = sampleSize
                    }
                    FileInputStream(path).use {
                        // The elvis return leaves loadScaledBitmap with null, and use still closes
                        // the stream.
                        var bitmap: Bitmap = BitmapFactory.decodeStream(it, null, options) ?: return null

                        // Rotation comes before the final scale because scaled already holds the
                        // post-rotation sides.
                        if (orientaionDegree != 0) {
                            bitmap = rotateBitmap(bitmap, orientaionDegree.toFloat())
                        }

                        val dstBitmap = Bitmap.createScaledBitmap(bitmap, scaled[0], scaled[1], true)
                        // createScaledBitmap can hand back the same instance when the size already
                        // matches, so the source is recycled only when a new bitmap was made.
                        if (bitmap != dstBitmap) {
                            bitmap.recycle()
                            bitmap = dstBitmap
                        }

                        bitmap
                    }
                }
            } catch (e2: FileNotFoundException) {
                e2.printStackTrace()
            } catch (err: java.lang.OutOfMemoryError) {
                err.printStackTrace()
            }

            // Reached only after one of the caught failures.
            return null
        }

        /**
         * Maps the EXIF orientation to 0, 90, 180 or 270. Transpose, vertical flip and transverse
         * share the angle of a plain rotation, and their mirroring is dropped. Normal or missing
         * orientation, or any exception while reading, gives 0.
         */
        fun getExifRotation(path: String): Int {
            var angle = 0
            try {
                val ei = ExifInterface(path)
                val orientation: Int =
                    ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_TRANSPOSE) {
                    angle = 90
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180 || orientation == ExifInterface.ORIENTATION_FLIP_VERTICAL) {
                    angle = 180
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270 || orientation == ExifInterface.ORIENTATION_TRANSVERSE) {
                    angle = 270
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return angle
        }

        /**
         * Rotates by alpha degrees around the centre, and createBitmap with the matrix sizes the
         * result to the rotated bounds, so a 90 degree turn swaps width and height. On success
         * origin is recycled and must not be used again. On OutOfMemoryError origin comes back
         * unrotated and still usable.
         */
        fun rotateBitmap(origin: Bitmap, alpha: Float): Bitmap {
            val width = origin.width
            val height = origin.height
            val matrix = Matrix()
            matrix.setRotate(alpha, width / 2.0f, height / 2.0f)
            return try {
                val newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true)
                origin.recycle()
                newBM
            } catch (e: java.lang.OutOfMemoryError) {
                e.printStackTrace()
                origin
            }
        }
    }
}
