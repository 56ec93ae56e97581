/*
 * Keeps an in-memory media table for Robolectric under the "media" authority. insert appends a
 * copy of the values together with the URI path. query walks those rows newest first and filters
 * them by path and an optional single equality selection. update merges values into the matching
 * rows, and delete changes nothing. takePhoto draws and writes a JPEG, then calls add, which fills
 * the MediaStore columns and inserts the row through the ContentResolver. The row list is touched
 * only in synchronized methods.
 */
package com.mitanex.android;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's media index (MediaStore, authority "media"), which Robolectric does not carry: the rows
 * inserted into images or video, listed newest first. The start program and the tests install it; its camera puts
 * photos in it ({@code photo NAME} in a script).
 */
public class MediaIndex extends ContentProvider {
    /**
     * Every cursor has these columns in this order: _ID comes from the row's position, and the
     * rest are read from the stored values by name, so an absent value reads as null.
     */
    private static final String[] COLUMNS = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT,
            MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.MediaColumns.SIZE,
            MediaStore.Video.VideoColumns.DURATION};
    /**
     * Rows are never removed, so a row's list index plus one stays its id.
     */
    private final List<Object[]> rows = new ArrayList<>(); // {uri path, values}

    public static void install() {
        // Registering under "media" routes MediaStore content URIs to this provider; this must
        // happen before any add or query.
        Robolectric.buildContentProvider(MediaIndex.class).create("media");
    }

    /** The phone's camera: a 640x480 photo (a blue disc on orange) in DCIM/Camera, added to the index. */
    public static File takePhoto(Context context, String name) throws IOException {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/" + name);
        file.getParentFile().mkdirs();
        Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(255, 152, 0));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(33, 100, 243));
        // A disc of radius 150 centred on the 640x480 frame.
        new Canvas(photo).drawCircle(320, 240, 150, paint);
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // A still photo is indexed with duration 0.
        add(context, file, "image/jpeg", 640, 480, 0);
        return file;
    }

    /** Adds a picture or a video (of that length) to the index, as the phone's media scanner does. */
    public static void add(Context context, File file, String mime, int width, int height, long durationMs) {
        // The DATE columns hold seconds, and added and modified are set to the same instant.
        long now = System.currentTimeMillis() / 1000;
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        values.put(MediaStore.MediaColumns.WIDTH, width);
        values.put(MediaStore.MediaColumns.HEIGHT, height);
        values.put(MediaStore.MediaColumns.DATE_ADDED, now);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, now);
        // Taken after the file is written, so a photo records its JPEG size; a missing file gives
        // 0.
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.Video.VideoColumns.DURATION, durationMs);
        // Only a MIME type starting with "video" goes to the video table; "image/jpeg" and any
        // other type go to images.
        context.getContentResolver().insert(mime.startsWith("video") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        // Walking backwards lists the newest insert first.
        for (int i = rows.size() - 1; i >= 0; i--) {
            ContentValues values = (ContentValues) rows.get(i)[1];
            if (matches(rows.get(i), uri, selection, args)) {
                Object[] row = new Object[COLUMNS.length];
                // This matches the number insert returned: the third row inserted anywhere has id
                // 3.
                row[0] = i + 1;
                for (int c = 1; c < COLUMNS.length; c++) {
                    row[c] = values.get(COLUMNS[c]);
                }
                cursor.addRow(row);
            }
        }
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        // Only the path is kept, so images and video rows never match each other's URIs; the
        // values are copied so the caller's later changes do not reach the row.
        rows.add(new Object[]{uri.getPath(), new ContentValues(values)});
        // The appended number is the new list size, so the first row inserted yields uri/1.
        return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] args) {
        int count = 0;
        // Every matching row is changed, and putAll adds columns it lacks as well as overwriting
        // existing ones.
        for (Object[] row : rows) {
            if (matches(row, uri, selection, args)) {
                ((ContentValues) row[1]).putAll(values);
                count++;
            }
        }
        return count;
    }

    /** A row of that table; a selection is one "COLUMN = ?" as the app asks. */
    private static boolean matches(Object[] row, Uri uri, String selection, String[] args) {
        // The column is the trimmed text before '=', compared with args[0] as a string: "_data =
        // ?" with args {path} matches the row whose DATA is that path.
        return uri.getPath().equals(row[0]) && (selection == null
                || args[0].equals(((ContentValues) row[1]).getAsString(selection.split("=")[0].trim())));
    }
}
