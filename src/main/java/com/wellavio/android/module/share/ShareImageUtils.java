/*
 * Turns an image URL into a local file path by finding the image in Fresco's main disk cache and
 * copying that cached file into the app's image cache directory. isImageCached and
 * getCachedImagePath build the same encoded cache key from the URI, so the check and the lookup
 * hit one cache entry. getCachedImagePath returns an empty string, not null, for every failure.
 */
package com.wellavio.android.module.share;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.bytedance.common.utility.FileNameUtils;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.io.FileUtils;
import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.ss.android.image.ImageCacheDirHelper;

import java.io.File;

public class ShareImageUtils {

    public static String getCachedImagePath(Context context, String imageUrl) {

        // Empty or null URLs skip the cache lookup entirely.
        if (StringUtils.isEmpty(imageUrl)) {
            return "";
        }

        String path = "";

        Uri uri = Uri.parse(imageUrl);
        // Only an image already on disk in Fresco's cache is used; nothing is downloaded here.
        if (isImageCached(uri)) {
            ImageRequest request = ImageRequest.fromUri(uri);
            CacheKey cacheKey =
                    Fresco.getImagePipeline().getCacheKeyFactory()
                            .getEncodedCacheKey(request, null);

            BinaryResource resource = ImagePipelineFactory.getInstance()
                    .getMainFileCache().getResource(cacheKey);
            // The key can be listed yet have no resource, for example if the entry is removed
            // between the check and this read.
            if (resource == null) {
                return path;
            }

            File cachedFile = ((FileBinaryResource) resource).getFile();

            if (cachedFile != null) {
                String cachePath = new ImageCacheDirHelper(context).getCacheDirPath();
                // The destination name comes from the cached file's name, so the same cached image
                // maps to the same destination file each time.
                String fileName = FileNameUtils.toCacheFileName(cachedFile.getName());

                File destfile = new File(cachePath, fileName);

                // An existing destination counts as success, so repeated calls reuse the earlier
                // copy instead of copying again.
                boolean success = destfile.exists();

                if (!success) {
                    success = FileUtils.copyFile(cachedFile.getAbsolutePath(), cachePath, fileName);
                }
                // Path stays empty when the copy fails, so callers never get a path to a missing
                // file.
                if (success) {
                    path = destfile.getAbsolutePath();
                }
            }
        }

        return path;
    }

    /**
     * Returns the first entry only when external storage is mounted, and an empty string for a
     * null or empty array or when storage is not mounted.
     */
    public static String getFirstMountedPath(String[] sdList) {
        if (sdList == null || sdList.length == 0 || !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return "";
        }
        return sdList[0];
    }

    public static boolean isImageCached(Uri uri) {
        if (uri == null) {
            return false;
        }

        ImageRequest request = ImageRequest.fromUri(uri);
        CacheKey cacheKey =
                Fresco.getImagePipeline().getCacheKeyFactory()
                        .getEncodedCacheKey(request, null);
        return ImagePipelineFactory.getInstance()
                .getMainFileCache()
                .hasKey(cacheKey);
    }

}
