/*
 * Runs image and video uploads through one shared enum instance and relays the uploader library's
 * events on the main thread to the callback registered last. startUpload stores the callback and
 * picks the image or video path from the task's type. Both paths check that their files exist,
 * configure a new uploader from the task and the static UploadConfig values, then turn the
 * uploader's numeric notify types into success, error and progress callbacks. config has to run
 * before an upload, because the user key and domains are read from UploadConfig when the uploader
 * is set up. onError gets code 1 for a missing file, 2 for upload failures and setup errors, and 3
 * for cancel.
 */
package com.wellavio.android.module.upload;

import android.os.Handler;
import android.os.Looper;

import com.wellavio.android.auto.upload.UploadCallback;
import com.wellavio.android.model.upload.UploadConfig;
import com.wellavio.android.model.upload.UploadImageTask;
import com.wellavio.android.model.upload.UploadTask;
import com.wellavio.android.model.upload.UploadVideoTask;
import com.ss.ttuploader.TTImageInfo;
import com.ss.ttuploader.TTImageUploader;
import com.ss.ttuploader.TTImageUploaderListener;
import com.ss.ttuploader.TTVideoInfo;
import com.ss.ttuploader.TTVideoUploader;
import com.ss.ttuploader.TTVideoUploaderListener;
import com.ss.ttuploader.UploadEventManager;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public enum UploadService {
    /**
     * Because there is one constant, the uploaders, callback and handler are shared by every
     * caller, and a new upload replaces the callback of any upload still running.
     */
    INSTANCE;

    private TTVideoUploader mVideoUploader;
    private TTImageUploader mImageUploader;
    /**
     * Every posted runnable reads this field when it runs and not when it was posted, so late
     * events from an earlier upload reach whichever callback is current.
     */
    private UploadCallback mCallback;
    /**
     * Bound to the main looper, so every callback method runs on the UI thread whichever thread
     * the uploader notifies from.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * The callback is stored before dispatch so that the upload methods can report through it,
     * including errors found before any uploader exists.
     */
    public void startUpload(UploadTask task, UploadCallback callback) {
        mCallback = callback;
        // A task that is neither an image task nor a video task starts nothing, and the stored
        // callback then gets no event.
        if (task instanceof UploadImageTask) {
            uploadImage((UploadImageTask) task);
        } else if (task instanceof UploadVideoTask) {
            uploadVideo((UploadVideoTask) task);
        }
    }

    /**
     * Stops and closes each uploader that has been created, then always posts onError with code 3,
     * even when nothing was running.
     */
    public void cancel() {
        if (mImageUploader != null) {
            mImageUploader.stop();
            mImageUploader.close();
        }
        if (mVideoUploader != null) {
            mVideoUploader.stop();
            mVideoUploader.close();
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onError(3, null);
                }
            }
        });
    }

    /**
     * Writes into static UploadConfig fields, so the values hold for every later image and video
     * upload until config is called again.
     */
    public void config(String userKey, String fileDomain, String imageDomain, String videoDomain) {
        UploadConfig.sUserKey = userKey;
        UploadConfig.sFileDomain = fileDomain;
        UploadConfig.sImageDomain = imageDomain;
        UploadConfig.sVideoDomain = videoDomain;
    }

    /**
     * The video path uses a single file path from the task, and it creates a new TTVideoUploader
     * for each call.
     */
    public void uploadVideo(UploadVideoTask task) {
        try {
            String path = task.getFilePath();
            // A missing file is reported as error 1 on the main thread, and no uploader is
            // created.
            if (!new File(path).exists()) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCallback != null) {
                            mCallback.onError(1, null);
                        }
                    }
                });
                return;
            }
            // The listener closes this final local copy, so it closes this upload's own uploader
            // even after mVideoUploader points to a newer one.
            final TTVideoUploader uploader = new TTVideoUploader();
            mVideoUploader = uploader;
            mVideoUploader.setListener(new TTVideoUploaderListener() {
                @Override
                public void onNotify(int type, final long progress, final TTVideoInfo info) {

                    // Notify types 0, 1 and 2 are handled, and any other type is ignored without a
                    // callback.
                    switch (type) {
                        case 0: {
                            // upload finished
                            uploader.close();
                            // The JSON is built on the notify thread and onSuccess gets only its
                            // string form; if a put throws, the error is printed and that key is
                            // missing from the result.
                            final JSONObject json = new JSONObject();
                            try {
                                json.put("vid", info.mVideoId);
                                json.put("image_cover_uri", info.mCoverUri);
                                json.put("image_cover_url", info.mCoverUrl);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mCallback != null) {
                                        mCallback.onSuccess(json.toString());
                                    }
                                }
                            });
                            break;
                        }
                        case 2: {
                            // upload failed
                            uploader.close();
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mCallback != null) {
                                        // The queued upload events are popped only when a callback
                                        // is set, so the queue is not drained when nobody would
                                        // receive it.
                                        org.json.JSONArray array = UploadEventManager.instance.popAllEvents();
                                        mCallback.onError(2, array.toString());
                                    }
                                }
                            });
                            break;
                        }
                        case 1: {
                            // progress update
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mCallback != null) {
                                        // Progress arrives as a long and is cut down to int for
                                        // the callback.
                                        mCallback.onProgress((int) progress);
                                    }
                                }
                            });
                            break;
                        }
                    }
                }

                @Override
                public void onLog(int i, int i1, String s) {
                }
            });
            // All settings are applied before start(); the user key and video domain come from the
            // values that config stored, and the rest come from the task.
            mVideoUploader.setFileRetryCount(task.getFileRetryCount());
            mVideoUploader.setSocketNum(task.getSocketNum());
            mVideoUploader.setSliceTimeout(task.getSliceTimeout());
            mVideoUploader.setUploadCookie(task.getUploadCookie());
            mVideoUploader.setUserKey(UploadConfig.sUserKey);
            mVideoUploader.setMaxFailTime(task.getMaxFailTime());
            mVideoUploader.setSliceSize(task.getSliceSize());
            mVideoUploader.setSliceReTryCount(task.getSliceRetryCount());
            mVideoUploader.setPathName(task.getFilePath());
            mVideoUploader.setVideoUploadDomain(UploadConfig.sVideoDomain);
            mVideoUploader.setPoster(task.getPoster());
            mVideoUploader.setAuthorization(task.getAuth());
            mVideoUploader.start();
        } catch (Exception e) {
            // A setup exception on the video path is only printed, so the callback hears nothing
            // in that case.
            e.printStackTrace();
        }
    }

    private void uploadImage(final UploadImageTask task) {
        try {
            // Here getFilePath() gives one path for each image, and fileCount sets the length of
            // every per-file array below.
            final int fileCount = task.getFilePath().length;
            final long[] fileSizes = new long[fileCount];
            // Every path is checked before any uploader is made; the first missing file posts
            // error 1 and ends the call, and the sizes gathered here weight the overall progress
            // later.
            for (int i = 0; i < fileCount; i++) {
                String path = task.getFilePath()[i];
                File file = new File(path);
                if (!file.exists()) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mCallback != null) {
                                mCallback.onError(1, null);
                            }
                        }
                    });
                    return;
                }
                fileSizes[i] = file.length();
            }

            mImageUploader = new TTImageUploader();
            mImageUploader.setListener(new TTImageUploaderListener() {

                // Per-file results indexed by mFileIndex; each upload builds a new listener, so
                // these arrays start empty each time.
                private String[] imageUris = new String[fileCount];
                private long[] fileProgress = new long[fileCount];

                // Joins the uris with commas in file order and returns null if any file has no uri
                // yet; the uris a and b give "a,b", and a task with no files gives an empty
                // string.
                private String buildUris() {
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < imageUris.length; i++) {
                        if (imageUris[i] == null) {
                            return null;
                        }
                        if (i != imageUris.length - 1) {
                            builder.append(imageUris[i] + ",");
                        } else {
                            builder.append(imageUris[i]);
                        }
                    }
                    return builder.toString();
                }

                @Override
                public void onNotify(int type, final long progress, final TTImageInfo info) {
                    switch (type) {
                        case 0: {
                            // all files finished
                            mImageUploader.close();
                            // A null result means at least one file never reported a uri, so
                            // completion turns into error 2, sent with the image events.
                            String uris = buildUris();
                            if (uris == null) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mCallback != null) {
                                            org.json.JSONArray array = UploadEventManager.instance.popAllImageEvents();
                                            mCallback.onError(2, array.toString());
                                        }
                                    }
                                });
                                return;
                            }

                            final JSONObject object = new JSONObject();
                            try {
                                object.put("uris", uris);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mCallback != null) {
                                        mCallback.onSuccess(object.toString());
                                    }
                                }
                            });
                            break;
                        }
                        case 2: {
                            // upload failed
                            mImageUploader.close();
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mCallback != null) {
                                        org.json.JSONArray array = UploadEventManager.instance.popAllImageEvents();
                                        mCallback.onError(2, array.toString());
                                    }
                                }
                            });
                            break;
                        }
                        case 1: {
                            // progress of a single file
                            if (info.mFileIndex == -1) {
                                handleImageIndexErr();
                                return;
                            }

                            if (info.mFileIndex >= 0 && info.mFileIndex < fileProgress.length) {
                                fileProgress[info.mFileIndex] = progress;
                            }
                            fileProgress[info.mFileIndex] = progress;

                            // overall progress weighted by file size
                            long uploadedBytes = 0;
                            long totalBytes = 0;
                            // Each file adds its size times its percent over 100, and the sum is
                            // truncated to long at each step; files of 200 and 800 bytes at 50%
                            // and 25% give 100 + 200 = 300 of 1000, reported as 30.
                            for (int i = 0; i < fileSizes.length; i++) {
                                uploadedBytes = (long) (uploadedBytes + fileSizes[i] * fileProgress[i] / 100.0);
                                totalBytes += fileSizes[i];
                            }

                            // These final copies let the posted runnable use the sums computed for
                            // this notification.
                            final long uploadedSnapshot = uploadedBytes;
                            final long totalSnapshot = totalBytes;

                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mCallback != null) {
                                        mCallback.onProgress((int) (uploadedSnapshot * 100.0 / totalSnapshot));
                                        // onFileProgress gets the raw value for one file, while
                                        // onProgress gets the total weighted by size.
                                        mCallback.onFileProgress(info.mFileIndex, progress);
                                    }
                                }
                            });
                            break;
                        }
                        case 3: {
                            // a single file finished
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mCallback != null) {
                                        mCallback.onFileUploaded(info.mFileIndex);
                                    }
                                }
                            });

                            // onFileUploaded has already been posted by this point, so it fires
                            // even for index -1 just before the upload is stopped.
                            if (info.mFileIndex == -1) {
                                handleImageIndexErr();
                                return;
                            }

                            if (info.mFileIndex >= 0 && info.mFileIndex < imageUris.length) {
                                // Storing the uri here is what allows buildUris to succeed when
                                // type 0 arrives.
                                imageUris[info.mFileIndex] = info.mImageUri;
                            }
                            break;
                        }
                        case 4: {
                            // a single file started
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mCallback != null) {
                                        mCallback.onFileStart(info.mFileIndex);
                                    }
                                }
                            });
                            break;
                        }
                    }
                }
            });
            mImageUploader.setFileRetryCount(task.getFileRetryCount());
            mImageUploader.setSocketNum(task.getSocketNum());
            mImageUploader.setSliceTimeout(task.getSliceTimeout());
            mImageUploader.setUploadCookie(task.getUploadCookie());
            mImageUploader.setUserKey(UploadConfig.sUserKey);
            mImageUploader.setMaxFailTime(task.getMaxFailTime());
            mImageUploader.setSliceSize(task.getSliceSize());
            mImageUploader.setSliceReTryCount(task.getSliceRetryCount());
            // The count and the paths come from the same task array, so the uploader's file
            // indexes match the size and uri arrays built from it.
            mImageUploader.setFilePath(fileCount, task.getFilePath());
            mImageUploader.setImageUploadDomain(UploadConfig.sImageDomain);
            mImageUploader.setAuthorization(task.getAuth());
            mImageUploader.start();
        } catch (final Exception e) {
            // Setup failures on the image path are reported as error 2 carrying the exception's
            // message.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mCallback != null) {
                        mCallback.onError(2, e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Called from the progress case and the per-file finished case when the index is -1; it stops
     * and closes the image uploader if one exists and reports error 2 with a message that names
     * the index check.
     */
    private void handleImageIndexErr() {
        if (mImageUploader != null) {
            mImageUploader.stop();
            mImageUploader.close();
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onError(2, "info.mFileIndex" + " == -1");
                }
            }
        });
    }

}
