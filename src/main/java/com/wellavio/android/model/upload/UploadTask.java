/*
 * Holds the settings for one upload: slice size, per-slice and per-file retry counts, timeouts,
 * socket count, cookie, Authorization header and media type. The fields are private and have
 * getters only, so values can enter only through a subclass Builder. That builder's build()
 * creates the concrete task and calls the protected build(task) to copy every setting in. Defaults
 * come from the final constants in UploadConfig.
 */
package com.wellavio.android.model.upload;

import android.util.Log;

public class UploadTask {
    // 重试次数
    private int mFileRetryCount;

    // 同domain下socket数
    private int mSocketNum;

    // socket超时时间(单位:秒)
    private int mSliceTimeout;

    // 授权cookie
    private String mUploadCookie;

    // socket超时时间(单位:秒)
    private int mMaxFailTime;

    // 分片大小(单位:byte)
    private int mSliceSize;

    // 每个分片允许失败次数(超过此值会重试)
    private int mSliceRetryCount;

    // 视频云请求的Authorization Header
    private String mAuth;

    // 上传类型
    private UploadConfig.UPLOAD_TYPE mUploadType;

    public int getFileRetryCount() {
        return mFileRetryCount;
    }

    public int getSocketNum() {
        return mSocketNum;
    }

    public int getSliceTimeout() {
        return mSliceTimeout;
    }

    public UploadConfig.UPLOAD_TYPE getUploadType() {
        return mUploadType;
    }


    public String getUploadCookie() {
        return mUploadCookie;
    }

    public int getMaxFailTime() {
        return mMaxFailTime;
    }

    public int getSliceSize() {
        return mSliceSize;
    }

    public int getSliceRetryCount() {
        return mSliceRetryCount;
    }

    public String getAuth() {
        return mAuth;
    }

    /**
     * Setters store values without checking them, so zero or negative counts or sizes pass
     * straight into the task; cookie and auth stay null unless set.
     */
    public static abstract  class  Builder {

        private String mUploadCookie;
        private String mAuth;
        /**
         * Defaults to IMAGE for every subclass builder; VIDEO has to be chosen explicitly through
         * uploadType.
         */
        private UploadConfig.UPLOAD_TYPE mUploadType = UploadConfig.UPLOAD_TYPE.IMAGE;
        // 重试次数
        private int mFileRetryCount = UploadConfig.sFileRetryCount;

        // 同domain下socket数
        private int mSocketNum = UploadConfig.sSocketNum;

        // socket清理超时时间(清理时区分发送/接收没数据时间)(单位:秒)
        private int mSliceTimeout = UploadConfig.sSliceTimeout;

        // socket超时时间(单位:秒)
        private int mMaxFailTime = UploadConfig.sMaxFailTime;

        // 分片大小(单位:byte)
        private int mSliceSize = UploadConfig.sSliceSize;

        // 每个分片允许失败次数(超过此值会重试)
        private int mSliceRetryCount = UploadConfig.sSlickRetryCount;

        /**
         * Setters return the base Builder type, so after calling one of them a chain can no longer
         * reach subclass setters such as filePath unless those were called first.
         */
        public Builder uploadType(UploadConfig.UPLOAD_TYPE uploadType) {
            this.mUploadType = uploadType;
            return this;
        }
        public Builder fileRetryCount(int fileRetryCount)  {
            this.mFileRetryCount = fileRetryCount;
            return this;
        }

        public Builder socketNum(int socketNum)  {
            this.mSocketNum = socketNum;
            return this;
        }

        public Builder sliceTimeout(int timeout)  {
            this.mSliceTimeout = timeout;
            return this;
        }

        public Builder uploadCookie(String uploadCookie)  {
            this.mUploadCookie = uploadCookie;
            return this;
        }

        public Builder maxFailTime(int maxFailTime)  {
            this.mMaxFailTime = maxFailTime;
            return this;
        }

        public Builder sliceSize(int sliceSize)  {
            this.mSliceSize = sliceSize;
            return this;
        }

        public Builder sliceRetryCount(int sliceRetryCount)  {
            this.mSliceRetryCount = sliceRetryCount;
            return this;
        }

        public Builder auth(String auth)  {
            this.mAuth = auth;
            return this;
        }


        /**
         * Each subclass must create its own task, call build(task) on it, and then set its own
         * fields.
         */
        abstract public UploadTask build();
        /**
         * Copies all nine settings onto the given task. It must run before the task is handed out,
         * because the task has no setters.
         */
        protected void build(UploadTask task) {
            task.mFileRetryCount = mFileRetryCount;
            task.mSocketNum = mSocketNum;
            task.mSliceTimeout = mSliceTimeout;
            task.mUploadCookie = mUploadCookie;
            task.mMaxFailTime = mMaxFailTime;
            task.mSliceSize = mSliceSize;
            task.mSliceRetryCount = mSliceRetryCount;
            task.mAuth = mAuth;
            task.mUploadType = mUploadType;
            // Logs the numeric settings at error level each time a task is built; cookie and auth
            // are left out of the message.
            Log.e("UploadParams", "fileRetryCount:" + mFileRetryCount
                    + ",socketNum:" + mSocketNum
                    + ",sliceTimeout:" + mSliceTimeout
                    + ",maxFailTime:" + mMaxFailTime
                    + ",sliceSize:" + mSliceSize
                    + ",sliceRetryCount:" + mSliceRetryCount);
        }
    }
}
