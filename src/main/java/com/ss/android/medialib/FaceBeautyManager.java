/*
 * Wraps a FaceBeautyInvoker behind a lazily created shared instance and forwards preview, effect,
 * recording, audio and scan calls to it, mostly returning its status codes unchanged. The
 * constructor registers an AVCEncoderInterface with the invoker. That callback drives one static
 * AVCEncoder: it creates the encoder on init and sets it to null on a failed init or an uninit. It
 * also sends output, codec config and buffer-swap requests back to the invoker. Play setup and
 * teardown run under the instance lock. Camera format and ratio arguments below zero are replaced
 * by values from CameraConfig before they reach the invoker.
 */
package com.ss.android.medialib;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Build;
import android.support.annotation.RestrictTo;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Surface;

import com.ss.android.medialib.camera.CameraConfig;
import com.ss.android.medialib.common.Common;
import com.ss.android.medialib.common.MediaLog;
import com.ss.android.medialib.listener.TextureTimeListener;
import com.ss.android.medialib.model.EnigmaResult;
import com.ss.android.medialib.qr.ScanSettings;
import com.ss.android.medialib.utils.AudioDeviceInfo;

import java.nio.ByteBuffer;

public class FaceBeautyManager {

    private static final String logTag = "e";

    /**
     * Holds the object built by getInstance; volatile so that the unlocked first null check sees a
     * fully constructed manager.
     */
    private static volatile FaceBeautyManager instance;

    /**
     * Receives almost every call this class forwards, and holds encoderInterface so that the
     * invoker can reach the shared encoder.
     */
    private FaceBeautyInvoker beautyInvoker;
    /**
     * Static, so every instance shares one encoder. It is set to null after a failed init or an
     * uninit. Only ensureEncoder and the onInitHardEncoder variants create a new one.
     */
    private static AVCEncoder encoder = new AVCEncoder();

    /**
     * Callback object given to the invoker in the constructor and to the encoder on each init.
     * Encoder operations reach the static encoder through it, and its output methods lead back to
     * beautyInvoker.
     */
    private AVCEncoderInterface encoderInterface =
            new AVCEncoderInterface() {
                @Override
                public void setColorFormat(int format) {
                    beautyInvoker.setColorFormat(format);
                }

                @Override
                public Surface onInitHardEncoder(
                        int width, int height, int bitrate, int framerate, boolean is_record) {
                    MediaLog.info(logTag, "FaceBeautyManager onInitHardEncoder == enter");
                    MediaLog.info(logTag, "width = " + width + "\theight = " + height);
                    // Recreates the encoder if a failed init or onUninitHardEncoder left it null.
                    if (FaceBeautyManager.encoder == null) {
                        FaceBeautyManager.encoder = new AVCEncoder();
                    }
                    // Registers this callback before init so that the encoder can call back into
                    // this object.
                    FaceBeautyManager.encoder.setEncoderInterface(this);
                    Surface surface =
                            FaceBeautyManager.encoder.initEncoder(
                                    width, height, bitrate, framerate, is_record);
                    // A null surface means init failed: the encoder is discarded, the invoker is
                    // told hardware encoding is off, and the caller receives null.
                    if (surface == null) {
                        FaceBeautyManager.encoder = null;
                        FaceBeautyManager.this.setHardEncoderStatus(false);
                        return null;
                    }
                    MediaLog.info(logTag, "====== initAVCEncoder succeed ======");
                    // Hardware encoding is marked active only after the encoder has produced an
                    // input surface.
                    FaceBeautyManager.this.setHardEncoderStatus(true);
                    MediaLog.info(logTag, "FaceBeautyManager onInitHardEncoder == exit");
                    return surface;
                }

                @Override
                public Surface onInitHardEncoder(
                        int width,
                        int height,
                        int bitrate,
                        int framerate,
                        int gop,
                        int profile,
                        boolean is_record) {
                    MediaLog.info(logTag, "FaceBeautyManager onInitHardEncoder == enter");
                    MediaLog.info(logTag, "width = " + width + "\theight = " + height);
                    // Like the variant above, this one recreates the encoder if an earlier
                    // failure or uninit left it null.
                    if (FaceBeautyManager.encoder == null) {
                        FaceBeautyManager.encoder = new AVCEncoder();
                    }
                    FaceBeautyManager.encoder.setEncoderInterface(this);
                    // Same flow as the variant above, except that GOP and profile are also passed
                    // to the encoder.
                    Surface surface =
                            FaceBeautyManager.encoder.initEncoderWithProfile(
                                    width, height, bitrate, framerate, gop, profile, is_record);
                    if (surface == null) {
                        FaceBeautyManager.encoder = null;
                        FaceBeautyManager.this.setHardEncoderStatus(false);
                        return null;
                    }
                    MediaLog.debug(logTag, "====== initAVCEncoder succeed ======");
                    FaceBeautyManager.this.setHardEncoderStatus(true);
                    MediaLog.info(logTag, "FaceBeautyManager onInitHardEncoder == exit");
                    return surface;
                }

                @Override
                public int getProfile() {
                    return FaceBeautyManager.encoder.getProfile();
                }

                @Override
                public void onUninitHardEncoder() {
                    MediaLog.info(logTag, "FaceBeautyManager onUninitHardEncoder == enter");
                    // Releases the encoder and sets it to null, so the next onInitHardEncoder or
                    // ensureEncoder builds a fresh one; a second call does nothing but log.
                    if (FaceBeautyManager.encoder != null) {
                        FaceBeautyManager.encoder.uninitEncoder();
                        FaceBeautyManager.encoder = null;
                        MediaLog.info(logTag, "====== uninitAVCEncoder ======");
                    }
                    MediaLog.info(logTag, "FaceBeautyManager onUninitHardEncoder == exit");
                }

                @Override
                public void onEncoderData(byte[] data, int index, boolean reInit) {
                    MediaLog.info(logTag, "FaceBeautyManager onEncoderData == enter");
                    // Frames that arrive when no encoder exists are dropped without an error.
                    if (FaceBeautyManager.encoder != null) {
                        FaceBeautyManager.encoder.encode(data, index, reInit);
                    }
                    MediaLog.info(logTag, "FaceBeautyManager onEncoderData == exit");
                }

                @Override
                public int onEncoderData(int index, int length, int flag, boolean reInit) {
                    MediaLog.verbose(logTag, "onEncoderData: ...");
                    // Stays 0 when there is no encoder, so the caller sees 0 instead of an encoder
                    // result.
                    int ret = 0;
                    if (FaceBeautyManager.encoder != null) {
                        ret = FaceBeautyManager.encoder.encodeFrame(index, length, flag, reInit);
                    }
                    return ret;
                }

                @Override
                public void onWriteFile(ByteBuffer data, int length, int type, int stream_index) {
                    // Passes the buffer's remaining byte count as the size, together with the
                    // length argument and the stream index.
                    FaceBeautyManager.this.beautyInvoker.writeFile(
                            data, data.remaining(), length, stream_index);
                }

                @Override
                public void onWriteFile(
                        ByteBuffer data,
                        long pts,
                        long duration,
                        int index,
                        int stream_index) {
                    // Passes pts and duration, along with the remaining byte count, to the
                    // invoker's second write path.
                    FaceBeautyManager.this.beautyInvoker.writeFile2(
                            data, data.remaining(), pts, duration, stream_index);
                }

                @Override
                public void onSwapGlBuffers() {
                    FaceBeautyManager.this.beautyInvoker.onSwapGlBuffers();
                }

                @Override
                public void onSetCodecConfig(ByteBuffer data) {
                    MediaLog.verbose(logTag, "onSetCodecConfig: data size = " + data.remaining());
                    // The size sent is data.remaining(), so the buffer's position and limit must
                    // bracket exactly the codec config bytes.
                    FaceBeautyManager.this.beautyInvoker.setCodecConfig(data, data.remaining());
                }
            };

    /**
     * Double-checked lazy creation inside a synchronized static method, so the inner lock is taken
     * while the class monitor is already held. The constructor is public, so other instances can
     * exist, but all of them share the static encoder.
     */
    public static synchronized FaceBeautyManager getInstance() {
        if (instance == null) {
            synchronized (FaceBeautyManager.class) {
                if (instance == null) {
                    instance = new FaceBeautyManager();
                }
            }
        }
        return instance;
    }

    /**
     * Links the invoker to encoderInterface, so encoder callbacks are available as soon as the
     * manager exists.
     */
    public FaceBeautyManager() {
        beautyInvoker = new FaceBeautyInvoker();
        beautyInvoker.setEncoderCaller(encoderInterface);
    }

    public int initPlay(
            int is_effect,
            int is_filter,
            String init_dir,
            int width,
            int height,
            String uuid,
            String dev_id,
            int is_reaction) {
        // The message center is set up before the locked init, and uninitPlay destroys it before
        // its own locked teardown.
        this.beautyInvoker.initMessageCenter();
        // The timeout is set through a static call, so it applies to AVCEncoder as a class and not
        // only to this manager.
        AVCEncoder.setTimeout(5000);
        int ret = 0;
        // Locks on this so that play init and the teardown in uninitPlay never overlap.
        synchronized (this) {
            ret =
                    this.beautyInvoker.initFaceBeautyPlay(
                            is_effect,
                            is_filter,
                            init_dir,
                            width,
                            height,
                            uuid,
                            dev_id,
                            is_reaction,
                            false);

            // After a successful init, a match on the device model string turns on the invoker's
            // expanded preview and record interval; all other devices skip this step.
            if (ret == 0 && Build.MODEL.contains("OPPO R7")) {
                this.beautyInvoker.expandPreviewAndRecordInterval(true);
            }
        }

        return ret;
    }

    public int initPreviewOnly(ScanSettings param) {
        return this.beautyInvoker.initFaceBeautyPlayOnlyPreview(param);
    }

    public void setEffectType(int type) {
        this.beautyInvoker.setEffectType(type);
    }

    public int[] updateReactionCameraPos(int x, int y, int width, int height) {
        return this.beautyInvoker.updateReactionCameraPos(x, y, width, height);
    }

    public void setReactionBorderParam(int width, int rgba) {
        this.beautyInvoker.setReactionBorderParam(width, rgba);
    }

    public void setReactionPosMargin(int left, int upper, int right, int lower) {
        this.beautyInvoker.setReactionPosMargin(left, upper, right, lower);
    }

    public int uninitPlay() {
        this.beautyInvoker.destroyMessageCenter();
        int ret = 0;
        synchronized (this) {
            ret = this.beautyInvoker.uninitFaceBeautyPlay();
        }
        return ret;
    }

    public int startPlay(Surface surface, String init_dir, int cam_fmt, int ratio) {
        // A negative cam_fmt or ratio means the camera configuration is used instead: ratio
        // becomes 1 when the camera facing is 1 and 0 otherwise. For example, startPlay(s, dir,
        // -1, -1) with facing 1 sends CameraConfig's format and ratio 1.
        int __cam_fmt = cam_fmt < 0 ? CameraConfig.getInstance().getCameraFormat() : cam_fmt;
        int __ratio =
                ratio < 0
                        ? (CameraConfig.getInstance().getCameraFacing() == 1
                                ? 1
                                : 0)
                        : ratio;
        return this.beautyInvoker.startPlay(surface, __cam_fmt, __ratio, init_dir);
    }

    public int startPlayWithEncoder(Surface surface, String init_dir, boolean reInit, int cam_fmt, int ratio) {
        int ret = startPlay(surface, init_dir, cam_fmt, ratio);
        // The shared encoder is ensured only after a successful start with reInit set; a failed
        // start leaves it as it is.
        if (ret == 0 && reInit) {
            ensureEncoder();
        }
        return ret;
    }

    public int initAudioPlayer(Context context, String audioPath, long seekLocation, boolean openSles) {
        boolean hasLowLatencyFeature;
        PackageManager pm = context.getPackageManager();
        // Without a package manager the low-latency flag defaults to false; the flag is only
        // logged and is not passed to the invoker.
        if (pm == null) {
            hasLowLatencyFeature = false;
        } else {
            hasLowLatencyFeature = pm
                    .hasSystemFeature(PackageManager.FEATURE_AUDIO_LOW_LATENCY);
        }
        MediaLog.verbose(logTag, "has low latency ? " + hasLowLatencyFeature);

        // The native sample rate and buffer size come from AudioDeviceInfo and are passed with the
        // path, the seek position and the openSles switch.
        Pair<Integer, Integer> result = AudioDeviceInfo.getNativeAudioParams(context);
        Log.d(logTag, "nativeSampleRate ? " + result.first + " nativeSamleBufferSize? " + result.second);
        return this.beautyInvoker.initAudioPlayer(audioPath, result.first, result.second, seekLocation, openSles);
    }


    public int changeMusicPath(String path) {
        return this.beautyInvoker.changeMusicPath(path);
    }

    /**
     * Returns defaultValue for null, empty or unparsable text. For example, "48000" gives 48000,
     * while "abc" or null gives the default.
     */
    private int parseIntOrDefault(String value, int defaultValue) {
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        } else {
            try {
                return Integer.parseInt(value);
            } catch (Exception e) {
                return defaultValue;
            }
        }
    }

    public int setMusicTime(long start, long duration) {
        return this.beautyInvoker.setMusicTime(start, duration);
    }

    public void setPreviewSizeRatio(float previewSizeRatio) {
        this.beautyInvoker.nativeSetPreviewSizeRatio(previewSizeRatio);
    }

    public int onFrameAvailable(int texture, float[] mtx) {
        return this.beautyInvoker.onFrameAvailable(texture, mtx);
    }

    public int onFrameTime(double time) {
        return this.beautyInvoker.onFrameTime(time);
    }

    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        this.beautyInvoker.setSurfaceTexture(surfaceTexture);
    }

    public int stopPlay() {
        return this.beautyInvoker.stopPlay();
    }

    public int setFilter(String filter) {
        // Uses the filter string as both path and name at full intensity; the invoker's status is
        // ignored and 0 is always returned.
        this.beautyInvoker.setFilter(filter, filter, 1.0f);
        return 0;
    }

    public int setFilterWithIntensity(String filter, String filterName, float intensity) {
        return this.beautyInvoker.setFilter(filter, filterName, intensity);
    }

    public int setBeautyFace(int strength, String init_dir) {
        return this.beautyInvoker.setBeautyFace(strength, init_dir);
    }

    public int setBeautyFaceIntensity(float strength, float skinSoftMix) {
        return this.beautyInvoker.setBeautyFaceIntensity(strength, skinSoftMix);
    }

    public int setReshape(String data, float scale, float align) {
        return this.beautyInvoker.setReshape(data, scale, align);
    }

    public int setIntensityByType(int type, float scale) {
        return this.beautyInvoker.setIntensityByType(type, scale);
    }

    public int setStickerPath(String path) {
        return this.beautyInvoker.setStickerPath(path);
    }

    public int enableBlindWaterMark(boolean enabled) {
        return this.beautyInvoker.enableBlindWaterMark(enabled);
    }

    public int setVideoQuality(int quality) {
        return this.beautyInvoker.setVideoQuality(quality);
    }

    public int startRecord(
            double time,
            boolean isFront,
            float videoBitratesScale,
            int captureW,
            int captureH,
            boolean is_hd) {
        // The base is 8000000 for HD and 4000000 otherwise; it is scaled, then capped at 12000000.
        // The compound assignment multiplies in float and truncates to int. For example, HD with
        // scale 1.2 gives 9600000, and HD with scale 2 gives 16000000, which is capped to
        // 12000000.
        int max = is_hd ? 8000000 : 4000000;
        max *= videoBitratesScale;
        if (max > 12000000) max = 12000000;
        return this.beautyInvoker.startRecord(time, isFront, max, captureW, captureH);
    }

    public int tryRestore(int checksum, String extra) {
        return this.beautyInvoker.tryRestore(checksum, extra);
    }

    public int stopRecord(boolean xs) {
        return this.beautyInvoker.stopRecord(xs);
    }

    public int save() {
        return this.beautyInvoker.save();
    }

    public int setHardEncoderStatus(boolean status) {
        return this.beautyInvoker.setHardEncoderStatus(status);
    }

    public int concat(String init_dir, String slam_input, String dest_dir, String ffmpegCmd) {
        return this.beautyInvoker.concat(init_dir, slam_input, dest_dir, ffmpegCmd);
    }

    @RestrictTo
    public int initAudioConfig(int sampleRateHz, int channelNum) {
        return this.beautyInvoker.initAudioConfig(sampleRateHz, channelNum);
    }

    @RestrictTo
    public int initWavFile(int header_skip, int len, double duration) {
        return this.beautyInvoker.initWavFile(header_skip, len, duration);
    }

    @RestrictTo
    public int addPcmData(byte[] pcm, int len) {
        return this.beautyInvoker.addPCMData(pcm, len);
    }

    @RestrictTo
    public int closeWavFile(boolean final_pcd) {
        // Saves right after closing the WAV file; the close status is returned and the result of
        // save is discarded.
        int ret = this.beautyInvoker.closeWavFile(final_pcd);
        save();
        return ret;
    }

    public int resetStartTime(long time, long mtime) {
        return this.beautyInvoker.resetStartTime(time, mtime);
    }

    public long getEndFrameTime() {
        return this.beautyInvoker.getEndFrameTime();
    }

    public int deleteLastFrag() {
        return this.beautyInvoker.deleteLastFrag();
    }

    public int clearFragFile() {
        return this.beautyInvoker.clearFragFile();
    }

    public void resetPerfStats() {
        this.beautyInvoker.resetPerfStats();
    }

    public int setPlayLength(long length) {
        return this.beautyInvoker.setPlayLength(length);
    }

    public int setCameraInfo(int cam_fmt, int ratio) {
        // Same negative-value fallback as startPlay; for example, ratio -1 with camera facing 0
        // becomes 0.
        int __cam_fmt = cam_fmt < 0 ? CameraConfig.getInstance().getCameraFormat() : cam_fmt;
        int __ratio =
                ratio < 0
                        ? (CameraConfig.getInstance().getCameraFacing() == 1
                                ? 1
                                : 0)
                        : ratio;
        return this.beautyInvoker.setCameraInfo(__cam_fmt, __ratio);
    }

    public int updateVolumeTaps(float[] data, int dataSize) {
        return this.beautyInvoker.updateVolumeTaps(data, dataSize);
    }

    public void setOnOpenGLCallback(Common.IOnOpenGLCallback cb) {
        this.beautyInvoker.setOnOpenGLCallback(cb);
    }

    /**
     * * 开启/关闭脸动检测
     *
     * @param enable true：开启
     */
    public int enableTTFaceDetect(boolean enable) {
        // Returns 0 when there is no invoker, so a 0 here does not confirm that the detector was
        // toggled.
        if (this.beautyInvoker != null) {
            return this.beautyInvoker.nativeEnableTTFaceDetect(enable);
        } else {
            return 0;
        }
    }

    /**
     * Creates the shared encoder only when a previous uninit or failed init left it null; an
     * existing encoder is kept.
     */
    public void ensureEncoder() {
        if (encoder == null) {
            encoder = new AVCEncoder();
        }
    }

    public void setTextureTimeListener(TextureTimeListener l) {
        if (this.beautyInvoker != null) {
            // The listener is set through a static method, so it applies to FaceBeautyInvoker at
            // class level and not only to this manager's invoker.
            FaceBeautyInvoker.setTextureTimeListener(l);
        }
    }

    /**
     * 脸动检测间隔
     *
     * @param interval 间隔，播放多少帧进行一次人脸检测，越大脸动检测的频率越低
     */
    public void setDetectInterval(int interval) {
        if (this.beautyInvoker != null) {
            this.beautyInvoker.nativeSetDetectInterval(interval);
        }
    }

    public void enableEffect(boolean enable) {
        if (this.beautyInvoker != null) {
            this.beautyInvoker.nativeEnableEffect(enable);
        }
    }

    /**
     * Starts from 44100 and 256 and keeps those values for a null context or API levels below 17.
     * From API 17 on, it reads the output sample rate and frames-per-buffer properties, and each
     * falls back to its default when missing or not a number.
     */
    private int[] getAudioOutputParams(Context context) {
        int sampleRateHz = 44100;
        int bufferSizeInByte = 256;
        if (context != null) {
            boolean hasLowLatencyFeature;
            PackageManager pm = context.getPackageManager();
            if (pm == null) {
                hasLowLatencyFeature = false;
            } else {
                hasLowLatencyFeature = pm
                        .hasSystemFeature(PackageManager.FEATURE_AUDIO_LOW_LATENCY);
            }
            MediaLog.verbose(logTag, "has low latency ? " + hasLowLatencyFeature);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                String nativeSampleRate = manager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE); //API 17
                String nativeParam = manager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER); //API 17
                sampleRateHz = parseIntOrDefault(nativeSampleRate, 44100);
                bufferSizeInByte = parseIntOrDefault(nativeParam, 256);
            }
        }
        return new int[]{sampleRateHz, bufferSizeInByte};
    }

    public void initDuet(String material, float outputWidth, float markleft,
                         float markBottom, boolean isDetect) {
        if (this.beautyInvoker != null) {
            this.beautyInvoker.initDuet(material, outputWidth, markleft, markBottom, isDetect);
        }

    }

    public void initReaction(Context context, String beaUrl, String url) {
        // The audio output parameters are only computed and logged here; the invoker call receives
        // beaUrl.
        int[] audioOutput = getAudioOutputParams(context);
        Log.d(logTag, "nativeSampleRate ? " + audioOutput[0] + " nativeSamleBufferSize? " + audioOutput[1]);
        if (this.beautyInvoker != null) {
            this.beautyInvoker.initReaction(beaUrl);
        }
    }

    public void unregisterFaceInfoUpload() {
        if (this.beautyInvoker != null) {
            beautyInvoker.nativeUnRegisterFaceInfoUpload();
        }
    }

    /**
     * Returns null when there is no invoker, so callers must handle a null result.
     */
    public EnigmaResult getEnigmaResult() {
        if (this.beautyInvoker != null) {
            return beautyInvoker.nativeGetEnigmaResult();
        }
        return null;
    }

    public void enableScan(boolean enable) {
        if (this.beautyInvoker != null) {
            beautyInvoker.nativeEnableScan(enable);
        }
    }
}
