/*
 * Lets a web page's file input open Android pickers and returns the picked item to the page.
 * openFileChooser stores the page's callback. openChooser turns the accept type and capture hint
 * into an intent and launches it through the fragment or activity with request code 2048. The host
 * must forward its activity result to onFileChooserResult, which hands back a Uri or null and then
 * clears the callback. For image pickers the camera's target path is kept in a field, so a camera
 * result that arrives with no Intent can still be resolved. The class also supplies a centered
 * spinner as the video loading view.
 */
package com.wellavio.android.module.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;

import java.io.File;
import java.lang.ref.WeakReference;

public class FileChooserChromeClient extends WebChromeClient {
    /**
     * Each constructor sets only one of the two references, and both are weak, so a destroyed host
     * leaves both lookups returning null.
     */
    private WeakReference<Activity> activityRef;
    private WeakReference<Fragment> fragmentRef;
    /**
     * Pending page callback. It is non-null only between openFileChooser and the matching result,
     * and results that arrive while it is null are ignored.
     */
    private ValueCallback<Uri> filePathCallback;
    /**
     * Absolute path of the JPEG the camera is asked to write. Each createImageCaptureIntent call
     * overwrites it with a new timestamped name.
     */
    private String cameraImagePath;
    /**
     * Set just before the generic chooser is launched as a fallback. A later RESULT_CANCELED then
     * returns early without calling back, and the flag is cleared.
     */
    private boolean activityNotFound;

    public FileChooserChromeClient(Activity activity) {
        this.activityRef = new WeakReference(activity);
    }

    public FileChooserChromeClient(Fragment fragment) {
        this.fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType,
                                String capture) {
        // The callback is stored before openChooser so that its error path can answer the page
        // with null.
        this.filePathCallback = uploadFile;
        openChooser(acceptType, capture);
    }

    @Override
    public View getVideoLoadingProgressView() {
        // With no reachable host there is no Context, so null is returned and no custom view is
        // supplied.
        Context context = getContext();
        if (context != null) {
            FrameLayout frameLayout = new FrameLayout(context);
            // FILL_PARENT is the older name of MATCH_PARENT, so the frame fills its parent while
            // the spinner keeps its own size and is centered by gravity.
            frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));
            ProgressBar progressBar = new ProgressBar(context);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            frameLayout.addView(progressBar, params);
            return frameLayout;
        } else {
            return null;
        }
    }

    public void onFileChooserResult(int requestCode, int resultCode,
                                  Intent data) {
        // 2048 is the same request code startActivitySafely passes, so results from the host's
        // other activities are skipped.
        if (requestCode != 2048) {
            return;
        }

        if (filePathCallback == null) {
            return;
        }

        if (resultCode == Activity.RESULT_CANCELED && activityNotFound) {
            activityNotFound = false;
            return;
        }

        Uri result = null;
        // Only a successful result that carries an Intent is read. A cancel leaves result null,
        // and the page then receives null.
        if (data != null && resultCode == Activity.RESULT_OK) {
            result = data.getData();
        }
        // this is a camera result. extract path and put it into result becouse onActivityResult get null intent from FileChooser
        if (result == null && data == null
                && resultCode == Activity.RESULT_OK) {
            // The camera intent wrote to cameraImagePath through EXTRA_OUTPUT, so the file exists
            // only if a photo was actually saved there.
            File cameraFile = new File(cameraImagePath);
            if (cameraFile.exists()) {
                result = Uri.fromFile(cameraFile);
                // scan the file
                getContext().sendBroadcast(
                        new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
            }
        }
        // The page is answered once, and the callback is then dropped so that a repeated result is
        // rejected by the null check above.
        filePathCallback.onReceiveValue(result);
        activityNotFound = false;
        filePathCallback = null;
    }

    private void openChooser(String acceptType, String capture) {
        try {
            if (acceptType == null) {
                acceptType = "";
            }
            String[] typeValues = acceptType.split(";");
            String type = typeValues[0];
            String captureValue = "filesystem";
            if (!TextUtils.isEmpty(capture)) {
                captureValue = capture;
            }
            if ("filesystem".equals(capture)) {
                for (String item : typeValues) {
                    String[] keyValue = item.split("=");
                    if (keyValue.length == 2 && "capture".equals(keyValue[0])) {
                        captureValue = keyValue[1];
                    }
                }
            }

            // The path is reset so that only an image-capture intent built in this call can set it
            // again.
            cameraImagePath = null;
            // For each media type, a matching capture value opens the recorder directly. Otherwise
            // a chooser is built whose main intent is a GET_CONTENT of that type, with the
            // recorder as an extra option.
            if (type.equals("image/*")) {
                if (captureValue.equals("camera")) {
                    startActivitySafely(createImageCaptureIntent());
                } else {
                    Intent imageChooser = createChooserIntent(createImageCaptureIntent());
                    imageChooser.putExtra(Intent.EXTRA_INTENT, createGetContentIntent("image/*"));
                    startActivitySafely(imageChooser);
                }
            } else if (type.equals("video/*")) {
                if (captureValue.equals("camcorder")) {
                    startActivitySafely(createVideoCaptureIntent());
                } else {
                    Intent videoChooser = createChooserIntent(createVideoCaptureIntent());
                    videoChooser.putExtra(Intent.EXTRA_INTENT, createGetContentIntent("video/*"));
                    startActivitySafely(videoChooser);
                }
            } else if (type.equals("audio/*")) {
                if (captureValue.equals("microphone")) {
                    startActivitySafely(createAudioCaptureIntent());
                } else {
                    Intent audioChooser = createChooserIntent(createAudioCaptureIntent());
                    audioChooser.putExtra(Intent.EXTRA_INTENT, createGetContentIntent("audio/*"));
                    startActivitySafely(audioChooser);
                }
            } else {
                startActivitySafely(createFileChooserIntent());
            }
        } catch (ActivityNotFoundException e) {
            // fall back to the generic file chooser
            try {
                // The flag is set before the fallback launch so that a cancel of this fallback
                // chooser is recognised in onFileChooserResult.
                activityNotFound = true;
                startActivitySafely(createFileChooserIntent());
            } catch (ActivityNotFoundException e1) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // For any other failure the page is answered with null and the callback is cleared.
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            }
        }
    }

    /**
     * The fragment is preferred so that its own onActivityResult receives the result. If neither
     * host is reachable, nothing is launched.
     */
    private void startActivitySafely(Intent newIntent) {
        if (fragmentRef != null && fragmentRef.get() != null) {
            fragmentRef.get()
                    .startActivityForResult(newIntent, 2048);
        } else if (activityRef != null && activityRef.get() != null) {
            activityRef.get()
                    .startActivityForResult(newIntent, 2048);
        }
    }

    private Context getContext() {
        if (fragmentRef != null && fragmentRef.get() != null) {
            // This is the fragment's host activity, which can be null while the fragment is
            // detached.
            return fragmentRef.get().getActivity();
        } else if (activityRef != null && activityRef.get() != null) {
            return activityRef.get();
        } else {
            return null;
        }
    }

    private Intent createFileChooserIntent() {
        Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
        getContentIntent.addCategory(Intent.CATEGORY_OPENABLE);
        getContentIntent.setType("*/*");
        Intent intent = createChooserIntent(createImageCaptureIntent(),
                createVideoCaptureIntent(), createAudioCaptureIntent());
        intent.putExtra(Intent.EXTRA_INTENT, getContentIntent);
        return intent;
    }

    private Intent createChooserIntent(Intent... intents) {
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        // The varargs array becomes the extra options in the chooser. Callers add the main target
        // separately as EXTRA_INTENT.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        return chooser;
    }

    private Intent createGetContentIntent(String type) {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        // CATEGORY_OPENABLE limits the results to items that can be opened as a stream.
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType(type);
        return i;
    }

    private Intent createImageCaptureIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File directory = Environment
                .getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DCIM);
        File browserPhotos = new File(directory.getAbsolutePath()
                + File.separator + "browser-photos");
        // The DCIM/browser-photos folder is created if it is absent. The file name comes from the
        // current time in milliseconds, so each call gets a new name.
        browserPhotos.mkdirs();
        cameraImagePath = browserPhotos.getAbsolutePath()
                + File.separator + System.currentTimeMillis() + ".jpg";
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(cameraImagePath)));
        return intent;
    }

    private Intent createVideoCaptureIntent() {
        // No output path is given here, so the chosen recording comes back in the result Intent's
        // data.
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        return intent;
    }

    private Intent createAudioCaptureIntent() {
        Intent intent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
        return intent;
    }
}
