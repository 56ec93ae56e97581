/*
 * Video upload task that adds a single source path and a float poster value to the shared
 * UploadTask settings.
 */
package com.wellavio.android.model.upload;

public class UploadVideoTask extends UploadTask {
    private String mFilePath;
    private float mPoster;
    public String getFilePath() {
        return mFilePath;
    }

    public float getPoster() {
        return mPoster;
    }

    public static class Builder extends UploadTask.Builder {



        // 源文件路径
        private String mFilePath;
        // 视频封面
        private float mPoster;
        public Builder filePath(String filePath) {
            this.mFilePath = filePath;
            return this;
        }

        /**
         * Stored as given; if it is never set, it stays 0.
         */
        public Builder poster(float poster) {
            this.mPoster = poster;
            return this;
        }


        @Override
        public UploadVideoTask build() {
            UploadVideoTask task = new UploadVideoTask();
            // The parent settings are copied first, and then the path and poster are set on the
            // same new task.
            build(task);
            task.mFilePath = mFilePath;
            task.mPoster = mPoster;
            return task;
        }
    }
}
