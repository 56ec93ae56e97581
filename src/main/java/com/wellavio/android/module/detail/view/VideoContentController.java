/*
 * Drives the video header of a detail screen and records how much of the video was watched.
 * showVideo inflates the header and sizes the cover and blurred background to the screen width. It
 * then posts a task that resumes playback when the stored status for the video id is 2 or 4.
 * Clicks on the cover, play and replay go to VideoService_Proxy with playerListener, whose
 * callbacks update playState, the percent fields, timing and played ranges. logVideoOver and
 * getWatchRatio read those fields. The constructor registers the controller as a lifecycle
 * monitor, so onPause logs and pauses, and onDestroy cleans up and unregisters.
 */
package com.wellavio.android.module.detail.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.common.utility.DeviceUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.ies.uikit.base.LifeCycleMonitor;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.wellavio.android.auto.FeedDelegateService_Proxy;
import com.wellavio.android.auto.FixedListServiceDelegate_Proxy;
import com.wellavio.android.auto.VideoService_Proxy;
import com.wellavio.android.auto.video.PlayListener;
import com.wellavio.android.common.ui.ToastManager;
import com.wellavio.android.common.ui.binding.ImageLoader;
import com.wellavio.android.common.ui.binding.ImageRequestConfig;
import com.wellavio.android.common.utils.task.TaskManager;
import com.wellavio.android.common.utils.ImageUrlUtils;
import com.wellavio.android.life.basefeed.report.ActionReporter;
import com.wellavio.android.model.ClientItem;
import com.wellavio.android.model.ImageInfo;
import com.wellavio.android.model.ItemVideo;
import com.wellavio.android.model.event.DetailVideoEndEvent;
import com.wellavio.android.module.concurrent.MainThreadHelper;
import com.wellavio.android.module.detail.DetailItemCache;
import com.wellavio.android.module.detail.R;
import com.wellavio.android.module.detail.nativedetail.BaseDetailFragment;
import com.wellavio.android.module.detail.nativedetail.NativeDetailFragment;

import logging.core.Logger2;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoContentController implements View.OnClickListener, WeakHandler.MessageCallback, LifeCycleMonitor {
    private static final String TAG = "d";
    private ViewGroup parentView;
    private ClientItem item;
    private FrameLayout container;
    private SimpleDraweeView coverView;

    private SimpleDraweeView blurBgView;
    private TextView durationView;
    private View playButton;

    private View endView;
    private ItemVideo video;
    private boolean fullScreen;
    private int viewWidth;
    private int viewHeight;
    /**
     * Read once from the system display metrics when the controller is created; showVideo uses it
     * as the target size for the longer side of the video.
     */
    private int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
    /**
     * Held weakly so the controller never keeps the activity alive; every entry point checks that
     * it is still present before using it.
     */
    private WeakReference<DetailActivity> activityRef;

    /**
     * WeakHandler with this controller as its callback; handleMsg reacts to message 1, and
     * showVideo posts its deferred setup through it.
     */
    private Handler handler = new WeakHandler(this);
    /**
     * Set true in the constructor and cleared on the first play-button click, so the "click_play"
     * video_play event is logged once per controller.
     */
    private boolean decodeFirst;
    private boolean paused;

    private boolean autoPlayed;
    private boolean autoStarted;
    private boolean released;
    private boolean isReplay;
    /**
     * Watch ratio captured when replay is pressed; getWatchRatio never returns less than this.
     */
    private double baseProgress;

    private BaseDetailFragment loader;
    /**
     * Static, so it is shared by every controller instance: onPlayComplete sets it, and the next
     * onPlayStart reads it to restart startPercent from 0.
     */
    private static boolean isCompleted; //是否已播放完

    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * One watched span collected by onPlayPosition; it is stored with start not greater than end.
     */
    private static class PlayRange {
        int start;
        int end;

        public PlayRange(int start, int end) {
            this.start = start;
            this.end = end;
        }
    }

    private class RangeComparator implements Comparator<PlayRange> {

        public int compare(PlayRange r1, PlayRange r2) {

            return r1.start - r2.start;
        }
    }

    /**
     * Highest percent seen by onProgressUpdate; onPlayComplete forces it to 100, which makes
     * onPlayStop keep progressPercent at 100.
     */
    private int maxPercent;
    /**
     * Cleared by logVideoOver for the listed stop types and set again on start and resume, so
     * onPause logs at most once per playing stretch.
     */
    private boolean shouldReport = true;
    /**
     * Codes set by playerListener: 2 while playing, 4 after a pause, 5 after completion, 0 before
     * any play.
     */
    private int playState = 0;
    /**
     * Seeded with (0,0) in the constructor and appended by onPlayPosition; getWatchRatio sorts it
     * in place.
     */
    List<PlayRange> ranges = new ArrayList<>();
    private NativeDetailFragment.PlayProgressListener reporter;
    private int startPercent = 0; //开始播放进度
    private int progressPercent = 0; //结束播放进度
    private long feedId;
    private long itemId;
    private long playedDuration;

    /**
     * Wall-clock milliseconds at which the current stretch began; reset on start, resume and every
     * logged video_over.
     */
    private long segmentStart; //播放分段时间


    public VideoContentController(FrameLayout container, ViewGroup parentView, DetailActivity detailActivity, BaseDetailFragment loader, NativeDetailFragment.PlayProgressListener lis, long feedId, long itemId) {
        this.container = container;
        this.parentView = parentView;
        activityRef = new WeakReference<>(detailActivity);
        this.loader = loader;
        detailActivity.registerLifeCycleMonitor(this);
        this.reporter = lis;
        this.feedId = feedId;
        this.itemId = itemId;

        // The seed range gives getWatchRatio a first element even when no positions were ever
        // recorded.
        ranges.add(new PlayRange(0, 0));
        decodeFirst = true;

    }


    /**
     * The item is used only by incrementPlayCount to bump its play count.
     */
    public void setItem(ClientItem item) {
        this.item = item;
    }


    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
        if (shouldReport) {
            logVideoOver("background");
        }
        VideoService_Proxy.INSTANCE.pauseVideo();
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        if (activityRef != null && activityRef.get() != null) {
            VideoService_Proxy.INSTANCE.cleanVideo(activityRef.get());
            activityRef.get().unregisterLifeCycleMonitor(this);
        }
        EventBus.getDefault().post(new DetailVideoEndEvent(0));

    }

    public void onReset() {

    }

    public void showVideo(ItemVideo video) {
        // The parameter is already typed ItemVideo, so this check fails only for null.
        if (!(video instanceof ItemVideo)) {
            return;
        }

        if (activityRef == null || activityRef.get() == null) {
            Logger2.tag(TAG).warn("VideoContent onLoadSuccess mActivityRef null");
            return;
        }

        this.video = (ItemVideo) video;

        LayoutInflater inflater = LayoutInflater.from(activityRef.get());
        // Clearing first means a repeated call replaces the header instead of stacking a second
        // one, since the inflate attaches to parentView.
        parentView.removeAllViews();
        View view = inflater.inflate(R.layout.layout_detail_video_header, parentView, true);
        coverView = (SimpleDraweeView) view.findViewById(R.id.video_cover);
        blurBgView = (SimpleDraweeView) view.findViewById(R.id.video_blur_bg);
        playButton = view.findViewById(R.id.btn_play);
        durationView = (TextView) view.findViewById(R.id.duration);

        endView = view.findViewById(R.id.video_end_view);
        View replayBtn = view.findViewById(R.id.tv_replay);
        blurBgView.setOnClickListener(this);
        playButton.setOnClickListener(this);
        replayBtn.setOnClickListener(this);

        endView.setVisibility(View.INVISIBLE);
        // The duration is in seconds and is converted to milliseconds for formatDuration, e.g. 75
        // gives 75000 and "01:15".
        durationView.setText(video.getDuration() != null ? "" + formatDuration(video.getDuration().intValue() * 1000) : "");
        viewWidth = this.video.getVideo_width() != null ? this.video.getVideo_width() : 0;
        viewHeight = this.video.getVideo_height() != null ? this.video.getVideo_height() : 0;
        // A video with no usable size cannot be laid out, so the user sees a toast and the screen
        // closes.
        if (viewWidth == 0 || viewHeight == 0) {
            ToastManager.showCentered(activityRef.get(), "数据错误");
            activityRef.get().finish();
            return;
        }
        // The larger side is fitted to screenWidth. With screenWidth 1080, a 720x1280 video
        // becomes 607x1080, and a 1920x1080 video becomes 1080x607.
        if (viewHeight > viewWidth) {
            viewWidth = (int) (screenWidth * 1.0 * viewWidth / viewHeight);
            viewHeight = screenWidth;
        } else {
            viewHeight = (int) (screenWidth * 1.0 * viewHeight / viewWidth);
            viewWidth = screenWidth;
        }

        // 模糊背景和结束页的尺寸
        ViewGroup.LayoutParams params = blurBgView.getLayoutParams();
        params.width = DeviceUtils.getScreenWidth(activityRef.get());
        params.height = viewHeight;
        blurBgView.setLayoutParams(params);
        endView.setLayoutParams(params);

        // 封面
        params = coverView.getLayoutParams();
        params.width = viewWidth;
        params.height = viewHeight;
        coverView.setLayoutParams(params);

        // 要加载的封面

        ImageInfo imageInfo = this.video.getCover_info();
        if (viewWidth == 0 || viewHeight == 0) {

            ImageLoader.load(coverView, ImageUrlUtils.INSTANCE.resizeImageUrls(imageInfo.getLarge(), coverView.getWidth(), coverView.getHeight()),
                    ImageRequestConfig.create().setResizeOptions(new ResizeOptions(params.width, params.height)), null);

        } else {
            ImageLoader.load(coverView, ImageUrlUtils.INSTANCE.resizeImageUrls(imageInfo.getLarge(), coverView.getWidth(), coverView.getHeight()),
                    ImageRequestConfig.create().setResizeOptions(new ResizeOptions(viewWidth, viewHeight)), null);
        }

        ImageLoader.blur(blurBgView, ImageUrlUtils.INSTANCE.resizeImageUrls(imageInfo.getLarge(), blurBgView.getWidth(), blurBgView.getHeight()), 2, 20);

        released = false;
        Logger2.tag(TAG).debug(autoPlayed + "init");

        // 做一些开始前的工作
        handler.post(new Runnable() {
            @Override
            public void run() {
                VideoService_Proxy.INSTANCE.syncPosition();
                VideoService_Proxy.INSTANCE.setActiveRegion(new Rect(0, 0, 0, 0));
                if (activityRef == null || activityRef.get() == null) {
                    return;
                }
                // 从sp中看看上次的状态
                SharedPreferences sp = activityRef.get().getSharedPreferences("sp_video_status", Context.MODE_PRIVATE);
                if (VideoContentController.this.video == null) {
                    return;
                }
                // -1 is returned when nothing was stored for this video id. Per the note below, 2
                // and 4 mean it was last playing or paused, the same codes playState uses.
                int status = sp.getInt(VideoContentController.this.video.getVideo_id(), -1);
                if (status == 4 || status == 2) {
                    // Makes logVideoOver tag later events as "auto" unless a replay happened.
                    autoStarted = true;
                    // 如果上次是播放或者暂停状态，这里自动播放
                    VideoService_Proxy.INSTANCE.playVideo(activityRef.get(), container, false, blurBgView, VideoContentController.this.video, false, false, viewWidth, viewHeight, screenWidth, playerListener, false);
                }
            }
        });


    }


    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.video_blur_bg) {
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            VideoService_Proxy.INSTANCE.clickCover(activityRef.get(), container, false, blurBgView, false, false, video, viewWidth, viewHeight, screenWidth, playerListener);
            Logger2.tag(TAG).debug(released + "clickcover");

        } else if (id == R.id.btn_play) {
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            // A fresh play is not a replay, so video_over reports "auto" or "click_play" again.
            isReplay = false;

            VideoService_Proxy.INSTANCE.playVideo(activityRef.get(), container, false, blurBgView, video, false, false, viewWidth, viewHeight, screenWidth, playerListener, false);
            // Each play-button click counts as a play, not just the first.
            incrementPlayCount();
            //埋点
            if (decodeFirst) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("video_play_type", "click_play");
                    activityRef.get().mobLog("video_play", jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                decodeFirst = false;
            }
        } else if (id == R.id.tv_replay) {
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            // The ratio is captured before the replay resets playback, so getWatchRatio keeps at
            // least the value reached in the earlier viewing.
            isReplay = true;
            endView.setVisibility(View.INVISIBLE);
            baseProgress = getWatchRatio();
            autoPlayed = false;
            VideoService_Proxy.INSTANCE.replayVideo();
            incrementPlayCount();

            //埋点
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("video_play_type", "replay");
                activityRef.get().mobLog("video_play", jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sorts the ranges by start and sweeps them to sum the watched distance without double
     * counting. It returns |(|progressPercent - startPercent|) - distance| / 100, floored by the
     * field baseProgress.
     */
    public float getWatchRatio() {
        if (ranges.size() <= 0) {
            return 0F;
        }
        Collections.sort(ranges, new RangeComparator());
        int start = ranges.get(0).start;
        int end = ranges.get(0).end;
        // The sweep adds only the part of an overlapping range that extends past the current end,
        // and the full length of a range that starts after it. A range lying inside adds nothing.
        // For example, (0,0),(5,30),(20,50),(60,70)
        // gives 25+20+10 = 55.
        int distance = end - start;
        // This local shadows the field; the field is read explicitly through this.baseProgress
        // below.
        double baseProgress = 0;

        try {
            if (ranges.size() > 1) {
                for (int i = 1; i < ranges.size(); i++) {
                    if (ranges.get(i).start <= end && ranges.get(i).end > end) {
                        distance += (ranges.get(i).end - end);
                        end = ranges.get(i).end;
                    } else if (ranges.get(i).start > end) {
                        distance += (ranges.get(i).end - ranges.get(i).start);
                        end = ranges.get(i).end;
                        start = ranges.get(i).start;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // For example, startPercent 0, progressPercent 80 and distance 55 give |80 - 55| / 100 =
        // 0.25. The max with the stored value then keeps any higher pre-replay ratio.
        baseProgress = Math.abs(Math.abs(progressPercent - startPercent) - distance) * 1.0 / 100;
        baseProgress = Math.max(baseProgress, this.baseProgress);
        return (float) baseProgress;
    }

    /**
     * On message 1, autoplay starts through the service and autoPlayed records it.
     */
    @Override
    public void handleMsg(Message msg) {
        // 收到自动播放消息
        if (msg.what == 1) {
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            VideoService_Proxy.INSTANCE.autoPlay(activityRef.get(), container, false, blurBgView, false, false, video, viewWidth, viewHeight, screenWidth, playerListener);
            autoPlayed = true;
        }
    }

    /**
     * Splits milliseconds into hours, minutes and seconds. For example, 3725000 gives 1, 2, 5 and
     * "01:02:05", while under an hour only mm:ss is shown.
     */
    private static String formatDuration(int duration) {
        int ss = 1000;
        int mi = ss * 60;
        int hh = mi * 60;

        int hour = (int) (duration / hh);
        int minute = (int) ((duration - hour * hh) / mi);
        int second = (int) ((duration - hour * hh - minute * mi) / ss);

        if (hour == 0) {
            return String.format(Locale.CHINA, "%02d:%02d", minute, second);
        } else {
            return String.format(Locale.CHINA, "%02d:%02d:%02d", hour, minute, second);
        }
    }

    // 上报 video_over 埋点
    public void logVideoOver(String type) {
        if (activityRef == null || activityRef.get() == null) {
            Logger2.tag(TAG).warn("VideoContent mobLogVideo mActivityRef null");
            return;
        }

        //播放中或点击暂停、断开wifi时才埋
        try {
            // Only click_pause and wifi_off bypass the playing check. "finished" still passes
            // because onPlayComplete calls this before setting playState to 5.
            if (!type.equals("click_pause") && !type.equals("wifi_off") && playState != 2) {
                return;
            }
            // These types end reporting until the next start or resume; "finished", "wifi_off" and
            // any other type leave shouldReport unchanged.
            switch (type) {
                case "other":
                case "enter_detail":
                case "background":
                case "back":
                case "click_pause": //按钮点击暂停
                    shouldReport = false;
                    break;
                default:
                    break;
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("video_over_type", type);
            // Duration is measured from segmentStart, which is then reset so the next event counts
            // only time after this one.
            jsonObject.put("duration", System.currentTimeMillis() - segmentStart);
            segmentStart = System.currentTimeMillis();
            jsonObject.put("video_percent", maxPercent);
            if (video != null && video.getDuration() != null && video.getDuration() > 0) {
                // Seconds converted to whole milliseconds; omitted when the duration is missing or
                // not positive.
                jsonObject.put("video_total_duration", (int) (video.getDuration() * 1000));
            }
            if (isReplay) {
                jsonObject.put("video_play_type", "replay");
            } else {
                if (autoStarted) {
                    jsonObject.put("video_play_type", "auto");
                } else {
                    jsonObject.put("video_play_type", "click_play");
                }
            }
            activityRef.get().mobLog("video_over", jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Passed to every VideoService_Proxy play call; its callbacks are the only writers of
     * playState and the progress fields in this class.
     */
    private PlayListener playerListener = new PlayListener.PlayerCallbackAdapter() {
        // First and last timestamps of the range currently being collected; -1 means no range is
        // open.
        private int s = -1;
        private int e = -1;

        public void onFullScreenChanged(boolean fullScreen) {
            VideoContentController.this.fullScreen = fullScreen;
        }

        @Override
        public void onPlayStart() {
            playState = 2;

            endView.setVisibility(View.INVISIBLE);
            playButton.setVisibility(View.INVISIBLE);

            if (reporter != null) {
                reporter.onPlayProgress(itemId, 9);//播放进度
            }

            //startPercent起始播放进度
            if (isCompleted) {
                startPercent = 0;
            } else {
                try {
                    startPercent = (int) (VideoService_Proxy.INSTANCE.getCurrentPosition() * 100 / (video.getDuration() * 1000));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            playedDuration = 0;
            segmentStart = System.currentTimeMillis();

            // Cleared after use so only the first start after a completion resets to 0.
            isCompleted = false;

            shouldReport = true;


            durationView.setVisibility(View.GONE);
            Logger2.tag(TAG).debug(released + "start");

        }

        @Override
        public void onPlayRelease() {
            endView.setVisibility(View.INVISIBLE);
            playButton.setVisibility(View.VISIBLE);
            durationView.setVisibility(View.VISIBLE);
            VideoContentController.this.released = true;
            Logger2.tag(TAG).debug(released + "release");

        }

        @Override
        public void onPlayComplete() {
            // Logged before playState becomes 5, so the playing check in logVideoOver still
            // passes.
            logVideoOver("finished"); //完播
            playState = 5;
            VideoService_Proxy.INSTANCE.tryExitFullScreen();
            endView.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.INVISIBLE);


            // Pinning maxPercent to 100 makes a following onPlayStop report full progress instead
            // of reading the position.
            maxPercent = 100;
            progressPercent = maxPercent;
            playedDuration += (System.currentTimeMillis() - segmentStart);

            isCompleted = true;
            Logger2.tag(TAG).debug(released + "complete");

        }

        @Override
        public void onEnterFullScreen() {
            if (activityRef != null && activityRef.get() != null) {
                activityRef.get().onVideoFullScreen(true);
            }

        }

        @Override
        public void onExitFullScreen() {
            if (activityRef != null && activityRef.get() != null) {
                activityRef.get().onVideoFullScreen(false);
            }

        }

        @Override
        public void onPlayResume() {
            playState = 2;
            segmentStart = System.currentTimeMillis();
            paused = false;
            shouldReport = true;

            durationView.setVisibility(View.GONE);
            Logger2.tag(TAG).debug(released + "resume");

        }

        @Override
        public void onPlayStop() {
            // A pause already added its stretch to playedDuration, so adding it again here would
            // count it twice.
            if (!paused) {
                playedDuration += (System.currentTimeMillis() - segmentStart);
            }

            if (maxPercent == 100) {
                progressPercent = maxPercent;
            } else {
                try {
                    progressPercent = (int) (VideoService_Proxy.INSTANCE.getCurrentPosition() * 100 / (video.getDuration() * 1000));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Logger2.tag(TAG).debug(released + "over");

        }

        @Override
        public void onPlayPause() {
            playState = 4;

            // progressPercent only moves forward here, keeping the furthest point reached across
            // pauses.
            playedDuration += (System.currentTimeMillis() - segmentStart);
            paused = true;
            try {
                progressPercent = (int) Math.max(progressPercent, VideoService_Proxy.INSTANCE.getCurrentPosition() * 100 / (video.getDuration() * 1000));

            } catch (Exception e) {
                e.printStackTrace();
            }

            Logger2.tag(TAG).debug(released + "pause");

        }

        @Override
        public void onClickPause() {
            // Logged while playState still holds its previous value; click_pause bypasses the
            // playing check regardless.
            super.onClickPause();
            logVideoOver("click_pause");
            playState = 4;
        }

        @Override
        public void onWifiOff() {
            super.onWifiOff();
            logVideoOver("wifi_off");
            playState = 4;
        }


        @Override
        public void onProgressUpdate(int percent) {
            if (percent > maxPercent) { //只记录最大播放百分比
                maxPercent = percent;
            }
        }

        // 记录播放区间，-1 表示区间结束
        public void onPlayPosition(int timeStamp) {
            // Each non-negative timestamp extends the open range; -1 closes it and stores it in
            // ascending order. For example, 30, 25, 20 then -1 gives s=30, e=20 and stores
            // (20,30), which covers seeking backward.
            if (timeStamp != -1) {
                if (s == -1) {
                    s = timeStamp;
                }
                e = timeStamp;
            } else {
                if (s > e) {
                    ranges.add(new PlayRange(e, s));
                } else {
                    ranges.add(new PlayRange(s, e));
                }
                s = -1;
                e = -1;
            }
        }
    };


    /**
     * Reports the play on a TaskManager thread. Only when that report returns true does it switch
     * to the main thread to raise the cached play count and notify both list services for this
     * item.
     */
    private void incrementPlayCount() {
        TaskManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final boolean res = ActionReporter.reportItemAction(itemId, feedId);

                if (res) {
                    MainThreadHelper.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // Nothing is updated when setItem was never called or the item has no
                            // stats.
                            if (item != null && item.getStats() != null) {
                                item.getStats().setPlay_count(item.getStats().getPlay_count() + 1L);

                                DetailItemCache.Companion.setAppContext((Context) null).cacheInfoItem(item); //缓存更新播放数据

                                //通知播放数据更新
                                FixedListServiceDelegate_Proxy.INSTANCE.notifyItemChanged(itemId, 4);
                                FeedDelegateService_Proxy.INSTANCE.notifyItemChanged(itemId, 4);

                            }
                        }
                    });
                }
            }
        });
    }

}
