/*
 * Manages the folders used for effect resources, edited images and video. This covers a tree of
 * path strings under effectRootDir, helpers to create, clear and delete those folders, copying of
 * bundled assets into them, unzipping of asset archives, and removal of a publish draft's files.
 * The directory fields are plain strings built once from effectRootDir, so setRootDir must run
 * before any of them is read if the default public DCIM location is not wanted. Most directory
 * paths end with a separator and are joined to names by simple concatenation.
 */
package com.wellavio.android.common.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.text.TextUtils;

import com.bytedance.common.utility.io.FileUtils;
import com.wellavio.android.model.data.publish.PublishDraft;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils2 {
    /**
     * Computed at class load from the public DCIM folder; every directory field below is derived
     * from this value.
     */
    public static String effectRootDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Effect/";

    public static String filterZipName = "filter.zip";

    public static String resourceDir = effectRootDir + "resource/";

    public static String algorithmResourceDir = effectRootDir + "algorithmResource/";

    public static String videoDir = effectRootDir + "video/";//视频 缓存目录

    public static String imageDir = effectRootDir + "image/";

    public static String filterDir = resourceDir + "/filter/";

    public static String rootDir = effectRootDir;

    public static String tempDir = effectRootDir + "temp/";

    public static String effectDir = effectRootDir + "effect/";

    public static String modelDir = effectRootDir + "model/";

    public static String cacheDir = effectRootDir + "cache/";

    public static String pictureCacheDir = effectRootDir + "picture/";

    /** The bundled asset folder copied into resourceDir. */
    public static String assetName = "resource";

    /** The app's own edited images: the media chooser leaves this folder out. */
    public static String EXCLUDED_FOLDER_PATH = effectRootDir + "image";

    /** The app-specific storage root the effect directories go under. */
    public static String getRootDir(Context context) {
        return getEffectCacheDir(context);
    }

    public static boolean makeDir(String dir) {
        // Returns true only when the directory was newly created; an existing directory gives
        // false (see ensureDirectory).
        return ensureDirectory(dir);
    }

    public static boolean deleteDir(String dir) {
        return deleteDirectory(dir);
    }

    public static boolean copyAssets(Context context, String fromAssetPath, String toPath) {
        return copyAssetDir(context, fromAssetPath, toPath);
    }

    /** Remembers where a named resource set lives (prefs "effect_setting"). */
    public static void saveSetting(Context context, String key, String value) {
        // apply() writes asynchronously, so the value can be read back from these preferences at
        // once but may not be on disk yet.
        context.getSharedPreferences("effect_setting", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /** Output file for the filtered copy of an edited image (PNG). */
    public static String generateProcessPath(File file) {
        // imageDir is created first. The random UUID prefix keeps repeated edits of the same
        // source from overwriting each other, e.g. photo.jpg becomes <uuid>_process_photo.png.
        ensureDirectory(imageDir);
        return imageDir + UUID.randomUUID().toString() + "_process_" + getBaseName(file) + ".png";
    }

    /** Output file for the cropped, unfiltered copy of an edited image (PNG). */
    public static String generateProcessOriginPath(File file) {
        ensureDirectory(imageDir);
        return imageDir + UUID.randomUUID().toString() + "_origin_" + getBaseName(file) + ".png";
    }

    private static String getBaseName(File file) {
        String base = getFileNameWithoutExt(file.getName());
        // A name without a dot gives null from getFileNameWithoutExt, so the full name is used and
        // "photo" stays "photo".
        return base != null ? base : file.getName();
    }

    public static String getEffectCacheDir(Context context) {
        // getExternalFilesDir can return null when external storage is unavailable; only a
        // directory that exists is used.
        File externalDir = context.getExternalFilesDir("");
        if (externalDir != null && externalDir.exists()) {
            return externalDir.getAbsolutePath();
        }
        return FileUtils.b(context);
    }

    /**
     * 设置资源存储的根目录
     *
     * @param path
     */
    public static void setRootDir(String path) {
        // Each derived field is reassigned because it was concatenated from the old root and would
        // otherwise keep pointing there. For example, the path /data/x gives /data/x/Effect/ and
        // /data/x/Effect/image/.
        effectRootDir = path + "/Effect/";

        resourceDir = effectRootDir + "resource/";

        algorithmResourceDir = effectRootDir + "algorithmResource/";

        videoDir = effectRootDir + "video/";

        imageDir = effectRootDir + "image/";

        filterDir = resourceDir + "/filter/";

        filterZipName = "filter.zip";

        rootDir = effectRootDir;
        tempDir = effectRootDir + "temp/";
        effectDir = effectRootDir + "effect/";
        modelDir = effectRootDir + "model/";
        cacheDir = effectRootDir + "cache/";
        pictureCacheDir = effectRootDir + "picture/";
        EXCLUDED_FOLDER_PATH = effectRootDir + "image";
    }

    public static String getFilterPath(String fileName) {
        // An empty name is passed through unchanged, so callers get "" rather than the bare
        // filterDir.
        if ("".equals(fileName)) {
            return fileName;
        } else {
            return filterDir + fileName;
        }
    }

    public static boolean copyAssetFile(Context ctx, String destDir, String assetsFilePath,
                                        String destFilename) {

        File dir = new File(destDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // destDir must end with a separator because the name is appended directly; copyAssetDir
        // passes toPath plus File.separator.
        String absoluteFilePath = destDir + destFilename;
        if (absoluteFilePath.isEmpty()) {
            return true;
        }

        File destFile = new File(absoluteFilePath);
        // An existing destination is kept and counts as success, so a file copied earlier is never
        // refreshed.
        if (destFile.exists()) {
            return true;
        }

        InputStream is = null;
        OutputStream os = null;

        try {
            // The file is created before the asset is opened, so if opening or copying fails the
            // catch below deletes it and no partial file is left.
            destFile.createNewFile();

            is = ctx.getApplicationContext().getAssets().open(assetsFilePath);
            if (is == null) {
                return false;
            }

            os = new FileOutputStream(destFile);
            byte[] buf = new byte[4096];
            int len;
            // read returns -1 at end of stream, and the > 0 test also ends the loop in that case.
            while ((len = is.read(buf)) > 0) {
                os.write(buf, 0, len);
            }

            return true;
        } catch (IOException e) {
            destFile.delete();
            return false;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ie) {
                    ie.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ie) {
                    ie.printStackTrace();
                }
            }
        }
    }

    public static boolean copyAssetDir(Context context, String fromAssetPath, String toPath) {
        File file = new File(toPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        AssetManager am = context.getAssets();
        try {
            // A trailing slash is stripped because the child paths below are joined with
            // File.separator.
            if (fromAssetPath.endsWith("/")) {
                fromAssetPath = fromAssetPath.substring(0, fromAssetPath.length() - 1);
            }
            String[] files = am.list(fromAssetPath);
            for (String oneFile : files) {
                String absoluteFromAssetPath = fromAssetPath + File.separator + oneFile;
                String absoluteToPath = toPath + File.separator + oneFile;
                // A directory cannot be opened as a stream, so a FileNotFoundException from open
                // marks the entry as a folder, and the copy recurses into it with matching source
                // and target paths.
                try {
                    // 先尝试按文件打开
                    InputStream is = am.open(absoluteFromAssetPath);
                    // 如果上面这句没抛异常，说明是文件，如果是目录，则会抛异常
                    copyAssetFile(context, toPath + File.separator, absoluteFromAssetPath, oneFile);
                    is.close();
                } catch (FileNotFoundException e) {
                    // 再尝试以目录打开
                    copyAssetDir(context, absoluteFromAssetPath, absoluteToPath);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returns true even when listing failed; the IOException is only printed.
        return true;
    }

    /**
     * Returns true only if this call created the directory. An empty path, an existing directory
     * or a failed mkdirs all give false, so false does not mean the directory is missing.
     */
    public static boolean ensureDirectory(String dir) {
        if (dir.isEmpty()) {
            return false;
        }

        File file = new File(dir);
        if (!file.exists()) {
            return file.mkdirs();
        }
        return false;
    }

    /**
     * 递归删除文件夹及其中的文件
     */
    public static boolean deleteDirectory(String dir) {
        if (dir.isEmpty()) {
            return false;
        }

        File file = new File(dir);
        // A regular file or a missing path gives false; only an existing directory is deleted.
        if (file.isFile() || !file.exists()) {
            return false;
        }

        return deleteRecursively(file);
    }

    public static void clearDirectory(String path) {
        if (path.isEmpty()) {
            return;
        }

        File file = new File(path);
        if (file.isFile() || !file.exists()) {
            return;
        }

        File[] files = file.listFiles();
        // Only direct children are deleted; File.delete does not remove a subdirectory that still
        // has entries, so such a subdirectory is left in place.
        for (File file1 : files) {
            file1.delete();
        }
    }

    public static void deleteFile(String path) {
        if (TextUtils.isEmpty(path)) return;
        File file = new File(path);
        // Only regular files are deleted; directories and missing paths are ignored.
        if (file.isFile() && file.exists()) {
            file.delete();
        }
    }

    public static void deleteDraftFiles(PublishDraft draft) {
        // For type 0, every file directly inside imageDir is removed, not only the draft's own
        // files.
        if (draft.getType() == 0) {
            clearDirectory(imageDir);
        } else {
            if (draft.getVideo() != null) {
                deleteFile(draft.getVideo().getCover());
                deleteFile(draft.getVideo().getBlur());
                // Cover and blur are always removed, but the video and audio files are removed
                // only when concatenation is done or an audio path is set.
                if (draft.getVideo().getConcatDone() || draft.getVideo().getAudioPath() != null) {
                    deleteFile(draft.getVideo().getVideoPath());
                    deleteFile(draft.getVideo().getAudioPath());
                }
            }
        }
    }

    private static boolean deleteRecursively(File dir) {
        // Children are removed depth first because File.delete cannot remove a directory that
        // still has entries. The first failure stops the walk and returns false, leaving the
        // remaining files in place.
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursively(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    // 解压文件流
    private static void unzipStream(InputStream inputStream, String targetPath) throws Exception {
        ZipInputStream in = new ZipInputStream(inputStream);
        ZipEntry entry = null;
        File outFile = null;
        FileOutputStream out = null;
        while ((entry = in.getNextEntry()) != null) {
            String relativePath = entry.getName();
            if (entry.isDirectory()) {
                // Directory entry names end with a slash, which is dropped before mkdirs.
                String dirPath = relativePath.substring(0, relativePath.length() - 1);
                File mkdirFile = new File(targetPath + File.separator + dirPath);
                if (!mkdirFile.exists()) {
                    mkdirFile.mkdirs();
                }
                continue;
            }
            outFile = new File(targetPath + File.separator + relativePath);
            // An existing output file stops the whole extraction, so no entry after it is written.
            if (outFile.exists()) {
                break;
            }
            outFile.createNewFile();
            try {
                out = new FileOutputStream(outFile);
                byte[] buffer = new byte[1024];
                int i = 0;
                // in.read returns -1 at the end of the current entry, not at the end of the whole
                // archive.
                while ((i = in.read(buffer)) != -1) {
                    out.write(buffer, 0, i);
                    out.flush();
                }
            } finally {
                if (out != null) {
                    out.close();
                }
            }
        }
        in.close();
    }

    public static void unzipAsset(Context context, String assetFileName, String targetPath) throws Exception {
        // Opening the asset first makes a missing asset throw before any folder is touched. This
        // stream is closed unread, and a fresh one is opened for the unzip.
        InputStream sourceStream1 = context.getAssets().open(assetFileName);
        File targetAbsolutePathDir = new File(targetPath);
        if (targetAbsolutePathDir.exists()) {
            // A regular file sitting at targetPath is replaced by a directory.
            if (targetAbsolutePathDir.isFile()) {
                targetAbsolutePathDir.delete();
                targetAbsolutePathDir.mkdirs();
            }
        } else {
            targetAbsolutePathDir.mkdirs();
        }

        // The archive unpacks into a subfolder named after the asset, which is wiped first:
        // filter.zip extracted into /x lands in /x/filter.
        File newFile = new File(targetPath + File.separator + getFileNameWithoutExt(assetFileName));
        if (newFile.exists()) {
            deleteRecursively(newFile);
        }
        newFile.mkdirs();

        String newTargetPath = targetPath + File.separator + getFileNameWithoutExt(assetFileName);
        sourceStream1.close();
        InputStream sourceStream2 = context.getAssets().open(assetFileName);
        unzipStream(sourceStream2, newTargetPath);
    }


    /**
     * Returns the part between the last slash and the last dot, so "a/b/photo.jpg" gives "photo";
     * a name with no dot gives null.
     */
    public static String getFileNameWithoutExt(String fileName) {
        int lastSlash = fileName.lastIndexOf("/");
        int lastDot = fileName.lastIndexOf(".");
        if (lastDot != -1) {
            return fileName.substring(lastSlash + 1, lastDot);
        }
        return null;
    }

    public static String newImagePath(File file) {
        // The UUID is joined to the original name with no separator, as in <uuid>photo.jpg. Unlike
        // generateProcessPath, this does not create imageDir.
        return imageDir + UUID.randomUUID().toString() + file.getName();
    }

    public static String newVideoPath(File file) {
        return videoDir + UUID.randomUUID().toString() + file.getName();
    }

}
