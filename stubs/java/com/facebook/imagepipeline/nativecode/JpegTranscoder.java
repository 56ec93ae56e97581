/*
 * Stand-in for the device's native part of Fresco 1.10.0 (served): JpegTranscoder runs libjpeg in
 * libimagepipeline.so, which can't load on the JVM. This one does the same work with the Bitmap API
 * (decode, scale by n/8, turn, encode), for the members ResizeAndRotateProducer calls.
 * The build drops Fresco's own copy of this class (scripts/android.sh).
 */
package com.facebook.imagepipeline.nativecode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.facebook.common.internal.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Resizes and rotates JPEG bytes into new JPEG bytes. */
public class JpegTranscoder {

    /** Turns the picture clockwise by rotationAngle (0, 90, 180, 270) and scales it by scaleNumerator / 8. */
    public static void transcodeJpeg(InputStream inputStream, OutputStream outputStream, int rotationAngle,
            int scaleNumerator, int quality) throws IOException {
        Preconditions.checkArgument(rotationAngle >= 0 && rotationAngle <= 270 && rotationAngle % 90 == 0);
        Matrix matrix = new Matrix();
        matrix.setRotate(rotationAngle);
        transcode(inputStream, outputStream, matrix, scaleNumerator, quality);
    }

    /** Turns or mirrors the picture as its EXIF orientation (1-8) says and scales it by scaleNumerator / 8. */
    public static void transcodeJpegWithExifOrientation(InputStream inputStream, OutputStream outputStream,
            int exifOrientation, int scaleNumerator, int quality) throws IOException {
        Matrix matrix = new Matrix();
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_NORMAL:
                break;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setScale(1, -1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(270);
                break;
            default:
                throw new IllegalArgumentException("EXIF orientation " + exifOrientation);
        }
        transcode(inputStream, outputStream, matrix, scaleNumerator, quality);
    }

    private static void transcode(InputStream inputStream, OutputStream outputStream, Matrix matrix,
            int scaleNumerator, int quality) throws IOException {
        Preconditions.checkArgument(scaleNumerator >= 1 && scaleNumerator <= 16);
        Preconditions.checkArgument(quality >= 0 && quality <= 100);
        Bitmap source = BitmapFactory.decodeStream(inputStream);
        if (source == null) {
            throw new IOException("not a JPEG picture");
        }
        matrix.preScale(scaleNumerator / 8f, scaleNumerator / 8f);
        Bitmap result = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        if (!result.compress(Bitmap.CompressFormat.JPEG, quality, outputStream)) {
            throw new IOException("JPEG encoding failed");
        }
    }
}
