/*
 * Fresco postprocessor that derives one tint color per item from a loaded bitmap with Palette. It
 * stores the color in a map shared with the caller and then runs endAction. Each itemId is
 * computed at most once, and recycled bitmaps are skipped.
 */
package com.wellavio.android.life.basefeed.view

import android.graphics.Bitmap
import android.support.v7.graphics.Palette
import b.a.a_2
import com.facebook.imagepipeline.request.BasePostprocessor

class CoverColorPostProcessor(private val itemId: Long,
                              private val coverColorMap: MutableMap<Long, Int>,
                              private val endAction: () -> Unit) : BasePostprocessor() {
    override fun process(bitmap: Bitmap?) {
        super.process(bitmap)
        bitmap?.let {
            if (!coverColorMap.containsKey(itemId) && !bitmap.isRecycled) {
                try {
                    var result = 0

                    val p = Palette.from(bitmap).generate()

                    // The light swatch falls back to the dominant swatch, and the dark swatch
                    // falls back to the dark vibrant swatch.
                    val s1 = p.lightMutedSwatch ?: p.dominantSwatch
                    val s2 = p.darkMutedSwatch ?: p.darkVibrantSwatch

                    if (s1 != null && s2 != null) {
                        val lightRgb = s1.rgb
                        val darkRgb = s2.rgb
                        // half-transparent color mixing 20% of the light swatch with 80% of the dark one per channel
                        result = 0x80000000.toInt() or
                                ((((lightRgb shr 16 and 0xFF) * 0.2f + (darkRgb shr 16 and 0xFF) * 0.8f) / 255f * 255f + 0.5f).toInt() shl 16) or
                                ((((lightRgb shr 8 and 0xFF) * 0.2f + (darkRgb shr 8 and 0xFF) * 0.8f) / 255f * 255f + 0.5f).toInt() shl 8) or
                                (((lightRgb and 0xFF) * 0.2f + (darkRgb and 0xFF) * 0.8f) / 255f * 255f + 0.5f).toInt()
                    } else if (s1 != null) {
                        // With only a light swatch, applyAlpha(rgb, 0.5f) keeps its RGB and sets
                        // the alpha to (127.5+0.5) = 128.
                        result = applyAlpha(s1.rgb, 0.5f)
                    }

                    // If no swatch is found, result stays 0. Nothing is stored and endAction is
                    // not called, so a later bitmap for the same item can try again.
                    if (result != 0) {
                        coverColorMap.put(itemId, result)
                        endAction()
                    }
                } catch (e: Exception) {
                    // An exception from Palette is caught here, so nothing is stored and the
                    // postprocessor does not throw.
                    a_2.a("FeedTopicListCardAdapter " +
                            "process create bitmap failed! : $e")
                }
            }
        }
    }

    override fun getName() = "ColorPickerPostProcessor"

    companion object {

        // replaces the alpha channel of the color with the given fraction
        fun applyAlpha(color: Int, alpha: Float): Int {
            // Rounds alpha*255 into the top byte and keeps the color's RGB bytes. For example, 0.5
            // gives 128.
            return ((alpha * 255f + 0.5f).toInt() shl 24) or
                    (((color shr 16 and 0xFF) / 255f * 255f + 0.5f).toInt() shl 16) or
                    (((color shr 8 and 0xFF) / 255f * 255f + 0.5f).toInt() shl 8) or
                    ((color and 0xFF) / 255f * 255f + 0.5f).toInt()
        }
    }
}
