package com.wellavio.android.auto.upload;

/** Told the uploaded image's uris (null when the upload failed). */
public interface UploadListener {
    void onUploaded(String uris);
}
