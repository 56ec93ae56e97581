package com.wellavio.android.auto.upload;

/**
 * Told by the upload service (UploadService_Proxy.startUpload) about one upload task, on the
 * main thread. Error codes: 1 a file is missing, 2 the upload failed, 3 cancelled.
 */
public interface UploadCallback {

    /** The task finished; the server's answer as a JSON string. */
    void onSuccess(String response);

    void onError(int errorCode, String errorMessage);

    /** Overall progress of the task, in percent. */
    void onProgress(int percent);

    /** One file of the task started uploading. */
    void onFileStart(int fileIndex);

    /** Progress of one file, in percent. */
    void onFileProgress(int fileIndex, long progress);

    /** One file of the task was uploaded. */
    void onFileUploaded(int fileIndex);
}
