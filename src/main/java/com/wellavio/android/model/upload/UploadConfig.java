/*
 * Keeps process-wide upload settings in static fields. The fixed slice, retry, timeout and socket
 * constants are copied by UploadTask.Builder as its defaults. The image size limits, publish hints
 * and publish flags are mutable and are overwritten through the setters below. Each setter ignores
 * input that fails its check, so a bad value leaves the current one in place.
 */
package com.wellavio.android.model.upload;

import android.text.TextUtils;

public class UploadConfig {

    public enum UPLOAD_TYPE {
        IMAGE,
        VIDEO
    }

    /**
     * 512 * 1024 = 524288 bytes per slice.
     */
    public static final int sSliceSize = 512 * 1024; //分段上传，每段大小

    public static final int sSliceTimeout = 15; // 上传一个分段超时时间

    public static int IMAGE_MIN_LENGTH = 360; //长边目前默认最小值
    public static int IMAGE_MAX_LENGTH = 1440; //长边目前默认最大值
    public static double IMAGE_MAX_RADIO = 2.2f; // 长宽比最大上限
    public static String sUserKey;
    public static String sImageDomain; // image的域名
    public static String sVideoDomain; // video的域名
    public static String sFileDomain; // file的域名
    public static String PUBLISH_CONTENT_VIDEO_HINT_GENERAL = "输入视频描述";
    public static String PUBLISH_CONTENT_VIDEO_HINT_NIANZHONG = "输入视频描述";
    public static final int sFileRetryCount = 2; // 一个文件的重试次数

    public static final int sSocketNum = 1; // 开启多链接

    public static final int sMaxFailTime = 120;

    public static final int sSlickRetryCount = 2;

    public static String PUBLISH_CONTENT_IMAGE_HINT_GENERAL = "输入图文描述";

    public static String PUBLISH_CONTENT_IMAGE_HINT_NIANZHONG = "输入图文描述";

    public static boolean PUBLISH_POI_SWITCH = true;//默认开启

    public static int PUBLISH_RECOMMEND_TOPIC_INTERVAL = 5;

    /**
     * Zero or negative lengths are dropped, so setImageMinLength(0) leaves 360 in place; each
     * bound is checked on its own, and nothing here compares the minimum with the maximum.
     */
    public static void setImageMinLength(int length) {
        if (length > 0) {
            IMAGE_MIN_LENGTH = length;
        }
    }

    public static void setImageMaxLength(int length) {
        if (length > 0) {
            IMAGE_MAX_LENGTH = length;
        }
    }

    /**
     * Any positive ratio replaces the current one, e.g. 3.0 replaces 2.2; zero or negative is
     * ignored.
     */
    public static void setImageMaxRadio(double radio) {
        if (radio > 0) {
            IMAGE_MAX_RADIO = radio;
        }
    }

    /**
     * Null or empty text fails the TextUtils.isEmpty check and is ignored, so the previous hint
     * stays.
     */
    public static void setPublishContentVideoHintGeneral(String text) {
        if (!TextUtils.isEmpty(text)) {
            PUBLISH_CONTENT_VIDEO_HINT_GENERAL = text;
        }
    }

    public static void setPublishContentVideoHintNianzhong(String text){
        if(!TextUtils.isEmpty(text)){
            PUBLISH_CONTENT_VIDEO_HINT_NIANZHONG = text;
        }
    }

    public static void setPublishContentImageHintGeneral(String text){
        if(!TextUtils.isEmpty(text)){
            PUBLISH_CONTENT_IMAGE_HINT_GENERAL = text;
        }
    }
    public static void setPublishContentImageHintNianzhong(String text){
        if(!TextUtils.isEmpty(text)){
            PUBLISH_CONTENT_IMAGE_HINT_NIANZHONG = text;
        }
    }

    /**
     * Only positive intervals are stored; setPublishRecommendTopicInterval(-1) keeps 5.
     */
    public static void setPublishRecommendTopicInterval(int interval){
        if(interval > 0){
            PUBLISH_RECOMMEND_TOPIC_INTERVAL = interval;
        }
    }

}
