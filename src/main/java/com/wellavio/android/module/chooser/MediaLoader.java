/*
 * Turns a newly written image or video file into a MediaModel and posts it to a caller's Handler.
 * scanAndNotify first gets the file into the system media database. On a fixed list of device
 * models it writes an images row itself; otherwise it asks MediaScannerConnection to scan the
 * file. Only after that does it call sendMediaResult, which looks the file up by its DATA path
 * with queryImageModel or queryVideoModel and falls back to a bare model when no row matches.
 */
package com.wellavio.android.module.chooser;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Pair;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.ss.android.socialbase.mediamanager.MediaModel;

import java.io.File;

/**
 * Holds no per-instance state; every method except getInstance is static and can be called without
 * an instance.
 */
public class MediaLoader {
    private static MediaLoader instance;

    private MediaLoader() {
    }

    public static MediaLoader getInstance() {
        // Creates the instance only when none exists yet.
        if (instance == null) {
            synchronized (MediaLoader.class) {
                instance = new MediaLoader();
            }
        }
        return instance;
    }

    /**
     * Returns without posting anything when context is null, filePath is empty or wrapper is null.
     * When a message is posted, what is copied into Message.what and type is passed on to
     * sendMediaResult.
     */
    public static void scanAndNotify(android.support.v4.app.Fragment wrapper,final Context context, final String editPath, final String filePath,
                                     final Handler handler, final int what, final int type,final boolean deleteFile) {
        if(context == null || StringUtils.isEmpty(filePath)){
            return;
        }
        boolean isCamera = false;
        // Type 1 is treated as a camera capture: it always takes the scanner route below, and its
        // file is kept even when deleteFile is true.
        if(1 == type){
            isCamera = true;
        }
        // The requesting screen must still be there.
        if (wrapper == null) {
            return;
        }
        // On these models the file is registered manually instead of through the media scanner
        if(isSpecialModel(Build.MODEL) && !isCamera){
            new com.bytedance.common.utility.b.e(){
                @Override
                public void run() {
                    // Registered first, as the scanner path does, so the row describes the file.
                    registerImageFile(context,filePath);
                    // Deletion comes after registration and before the lookup, so the lookup finds
                    // the row by path even though the file is gone.
                    if(deleteFile){
                        com.bytedance.common.utility.b_2.a(filePath);
                    }
                    sendMediaResult(context,editPath,filePath,handler,what,type);
                }
            }.start();
            return;
        }
        // A final copy is needed so the anonymous scanner client below can read the flag.
        final boolean isCameraCopy = isCamera;
        MediaScannerConnection.scanFile(context.getApplicationContext(),
            new String[]{filePath}, null, new MediaScannerConnection.MediaScannerConnectionClient() {
                @Override
                public void onMediaScannerConnected() {
                    // Only logs the name of the thread delivering the connection callback; the
                    // scan itself is requested by scanFile.
                    Logger.d("mediachooser",Thread.currentThread().getName());
                }

                @Override
                public void onScanCompleted(String path, Uri uri) {
                    // Deleting only after the scan completes lets the scanner read the file first.
                    if(deleteFile && !isCameraCopy){
                        com.bytedance.common.utility.b_2.a(filePath);
                    }
                    sendMediaResult(context,editPath,filePath,handler,what,type);
                }
            });
    }

    /**
     * Type 1 selects the video lookup and any other type selects the image lookup.
     */
    private static void sendMediaResult(Context context,String editPath, String filePath, Handler handler, int what,int type){
        MediaModel media = null;
        boolean video = false;
        if(1 == type){
            video = true;
        }
        if(video){
            media = queryVideoModel(context.getApplicationContext(), filePath);
        }else{
            media = queryImageModel(context.getApplicationContext(), filePath);
        }
        // editPath is attached only to a model found in the database. For example, with type 0 and
        // no row for a path, the result is a model with id -1, that path, type 0 and the current
        // time in milliseconds, with no edit path.
        if(!TextUtils.isEmpty(editPath) && media != null){
            media.setEditFilePath(editPath);
        } else if (media == null) {
            File file = new File(filePath);
            media = new MediaModel(-1L);
            media.setFilePath(filePath);
            media.setType(type);
            media.setDate(System.currentTimeMillis());
        }

        // With a null handler the built model is simply dropped; obtainMessage returns a Message
        // already targeted at this handler.
        if(handler != null){
            Message msg = handler.obtainMessage();
            msg.what = what;
            msg.obj = media;
            handler.sendMessage(msg);
        }
    }
    /**
     * 拍照结束后，把生成的图片添加到系统数据库
     */
    public static void registerImageFile(Context context, String mFilePath) {
        File file = new File(mFilePath);
        // TITLE and DISPLAY_NAME both get the bare file name, while DATA gets the full path used
        // as the match key.
        ContentValues values = new ContentValues(6);
        values.put(MediaStore.Images.ImageColumns.TITLE, file.getName());
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.ImageColumns.DATA, file.getPath());
        // DATE_MODIFIED is stored in seconds: 12,345 ms gives 12.
        long modified = System.currentTimeMillis() / 1000;
        values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, modified);
        values.put(MediaStore.Images.ImageColumns.SIZE, file.length());
        // The MIME type is always written as JPEG, whatever the file's extension.
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        ContentResolver cr = context.getContentResolver();
        // Updating first and inserting only when no row matched keeps repeated calls for the same
        // path from adding duplicate rows.
        int count = cr.update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values,
                MediaStore.Images.ImageColumns.DATA + " =?", new String[]{mFilePath});
        if (count == 0) {
            cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        // The broadcast carries the parent directory, parsed from its path, not the file itself.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(file.getParent())));
    }
    /**
     * Exact, case-sensitive match against four model strings; any other value, including null,
     * gives false.
     */
    public static boolean isSpecialModel(String mBuildModel) {
        return "SM-N9002".equals(mBuildModel) || "SM-G5308W".equals(mBuildModel)
                || "SM-N7508V".equals(mBuildModel) || "SM-C7000".equals(mBuildModel);
    }
    /**
     * Returns null when the query yields no cursor, no row matches, or any exception is thrown
     * (its stack trace is printed). Only the first matching row is used.
     */
    public static MediaModel queryImageModel(Context context, String filePath) {
        Cursor cursor = null;
        MediaModel mImage = null;
        try {
            final String[] columns = {
                    MediaStore.Images.Media._ID,    //0
                    MediaStore.Images.Media.DATA, //1
                    MediaStore.Images.Media.DATE_MODIFIED, //2
                    MediaStore.Images.Media.MIME_TYPE, //3
                    MediaStore.Images.Media.SIZE, //4
                    MediaStore.Images.Media.DATA, //5
            };
            String selection = MediaStore.Images.Media.DATA + "= ?";
            String[] selectionArgs = new String[] { filePath };
            String sortOrder = null;

            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            cursor = context.getContentResolver().query(uri, columns, selection, selectionArgs, sortOrder);
            if (cursor != null && cursor.moveToFirst()){
                long id = cursor.getLong(0);
                String file_path = cursor.getString(1);
                long date_modified = cursor.getLong(2);
                String mimeType = cursor.getString(3);
                long size = cursor.getLong(4);
                String displayName = cursor.getString(5);
                mImage = new MediaModel(id);
                // Type 2 when the MIME type contains "gif", for example "image/gif"; type 0
                // otherwise, including a null or empty MIME type.
                if(!StringUtils.isEmpty(mimeType) && mimeType.contains("gif")){
                    mImage.setType(2);
                } else{
                    mImage.setType(0);
                }
                mImage.setFilePath(file_path);
                mImage.setDate(date_modified);
                // Width and height come from ImageUtils.getImageSize on the path, not from
                // database columns, and stay unset when it returns null.
                Pair pair = com.ss.android.socialbase.mediamanager.ImageUtils.getImageSize(filePath);
                if(pair != null) {
                    mImage.setWidth((Integer) pair.first);
                    mImage.setHeight((Integer) pair.second);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor on success, on no match and after an
            // exception.
            if (cursor != null) cursor.close();
        }
        return mImage;
    }

    /**
     * Like queryImageModel but against the video table. The model always gets type 1, and its
     * duration, width and height come straight from the matched row.
     */
    public static MediaModel queryVideoModel(Context context, String filePath) {
        Cursor cursor = null;
        MediaModel mImage = null;
        try {
            final String[] columns = {
                    MediaStore.Video.Media._ID,    //0
                    MediaStore.Video.Media.DATA, //1
                    MediaStore.Video.Media.DATE_MODIFIED, //2
                    MediaStore.Video.Media.MIME_TYPE, //3
                    MediaStore.Video.Media.SIZE, //4
                    MediaStore.Video.Media.DATA, //5
                    MediaStore.Video.Media.DURATION, //6
                    MediaStore.Video.Media.WIDTH, //7
                    MediaStore.Video.Media.HEIGHT, //8
            };
            String selection = MediaStore.Video.Media.DATA + "= ?";
            String[] selectionArgs = new String[] { filePath };
            String sortOrder = null;

            Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            cursor = context.getContentResolver().query(uri, columns, selection, selectionArgs, sortOrder);
            if (cursor != null && cursor.moveToFirst()){
                long id = cursor.getLong(0);
                String file_path = cursor.getString(1);
                long date_modified = cursor.getLong(2);
                String mimeType = cursor.getString(3);
                long size = cursor.getLong(4);
                String displayName = cursor.getString(5);
                long duration = cursor.getLong(6);
                int width = cursor.getInt(7);
                int height = cursor.getInt(8);
                mImage = new MediaModel(id);
                mImage.setType(1);
                mImage.setFilePath(file_path);
                mImage.setDate(date_modified);
                mImage.setDuration(duration);
                mImage.setWidth(width);
                mImage.setHeight(height);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return mImage;
    }
}
