/*
 * Rewrites the size segment of image URLs to the requested dimensions and picks the first usable
 * URL of an image. resizeImageUrls changes the url entries of the given Image in place and returns
 * that same object. Only images flagged adaptation are changed.
 */
package com.wellavio.android.common.utils

import android.text.TextUtils
import logging.core.Logger2
import com.wellavio.android.model.Image

object ImageUrlUtils {


    private const val TAG = "ViewHolderUtils"

    fun resizeImageUrls(image: Image, defaultImageWidth: Int, defaultImageHeight: Int): Image {
        if (image.adaptation.not()) {
            return image
        }
        image.url_list?.ifEmpty { null }?.also {
            for (i in it.indices) {
                // Entries with a null url are skipped and left as they are.
                val url = it[i].url ?: continue
                image.url_list!![i].url = resizeUrl(url, defaultImageWidth, defaultImageHeight)
            }
        }
        return image
    }

    fun getFirstUrl(image: Image?): String {
        // Returns an empty string when the image is null or no entry has a url.
        return image?.url_list?.firstOrNull {
            it.url != null
        }?.url ?: ""
    }

    private fun resizeUrl(url: String, defaultImageWidth: Int, defaultImageHeight: Int): String {
        var result = url
        if (defaultImageWidth > 0 && defaultImageHeight > 0) {
            if (!TextUtils.isEmpty(url)) {
                Logger2.withTag(TAG)
                    .debug("getRealUrl  width: $defaultImageWidth | height: $defaultImageHeight")
                // Replaces the first digitsxdigits run, so "a/300x200/b" with 640 and 480 becomes
                // "a/640x480/b"; a URL without such a run comes back unchanged.
                result = Regex("(.*?)\\d+x\\d+(.*)")
                    .replaceFirst(
                        result,
                        "$1${defaultImageWidth}x${defaultImageHeight}$2"
                    )
            } else {
                Logger2.withTag(TAG).warn("getRealUrl url is null")
            }
        } else {
            Logger2.withTag(TAG)
                .warn("getRealUrl  width <= 0 or height <= 0 for url: $result")
        }
        Logger2.withTag(TAG).debug("getRealUrl before: $url | after: $result")
        return result
    }

}
