/*
 * Image upload task that adds an array of file paths on top of the shared settings in UploadTask.
 */
package com.wellavio.android.model.upload;

public class UploadImageTask extends UploadTask {
    private String[] mFilePath;
    public String[] getFilePath(){
        return mFilePath;
    }

    public static class Builder extends UploadTask.Builder {
        private String[] mFilePath;
        public Builder filePath(String[] filePath) {
            this.mFilePath = filePath;
            return this;
        }

        @Override
        public UploadImageTask build() {
            UploadImageTask task = new UploadImageTask();
            // The shared settings are copied first through the parent's build(task), and then the
            // path array reference is stored as given.
            build(task);
            task.mFilePath = mFilePath;
            return task;
        }
    }
}
