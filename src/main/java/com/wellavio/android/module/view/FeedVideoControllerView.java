/*
 * A feed video overlay that shows a play button and a remaining-time label and reports playback
 * progress to an external listener. The owner supplies the player through setPlayerController and
 * the state through setState; updateViewState maps that state and the player's playing flag to the
 * button's visibility and tells the listener each time. show and showPlayProgress send
 * MSG_PROGRESS through mHandler, and handleMsg refreshes the label, reports the percent played and
 * reposts itself while the player keeps playing. Several methods read mPlayerController without a
 * null check, so it must be set before show, showHide or any update in STATE_PLAY.
 */
package com.wellavio.android.module.view;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.common.utility.collection.WeakHandler;
import com.wellavio.android.auto.video.PlayListener;
import com.wellavio.android.auto.video.VideoPlayConfig;
import com.wellavio.android.module.IVideoControllerView;
import com.wellavio.android.module.PlayingConfig;
import com.wellavio.android.module.preload.IVideoPlayControlService;
import com.wellavio.android.module.videoplay.R;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class FeedVideoControllerView extends RelativeLayout implements
        WeakHandler.a_2, IVideoControllerView {

    private static final String TAG = "MediaPlay_VideoControllerView";
    /**
     * The only message this view posts; handleMsg ignores any other what value.
     */
    private static final int MSG_PROGRESS = 1;

    private IVideoPlayControlService mPlayerController;
    private boolean mShowing;
    private VideoPlayConfig videoPlayConfig;
    private PlayingConfig playingConfig;

    private View mVPlayView;
    private TextView mTvRemainTime; // 剩余时间

    private int mDuration; // 视频时长，单位毫秒。

    private WeakReference<PlayListener> mIPlayListenerRef; // 提供外部能力的IPlayListener实例

    private WeakHandler mHandler = new WeakHandler(this);

    /**
     * Starting at STATE_INIT keeps the constructor's updateViewState call away from the STATE_PLAY
     * branch, which needs a player that is not set yet.
     */
    private State mState = State.STATE_INIT;
    /**
     * Set false here and in reset; whenever it is true the remaining-time label is left as is and
     * the progress loop stops without reposting.
     */
    private boolean mDragging = false;

    private boolean gifMode;
    private boolean mNeedSaveSettings;
    /**
     * Last percent passed to onProgressUpdate, so ticks that stay within the same percent are not
     * reported again.
     */
    private int mLastPos;

    public FeedVideoControllerView(Context context) {
        super(context);
        initView(context);
    }

    public FeedVideoControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FeedVideoControllerView(Context context, AttributeSet atts, int defStyle) {
        super(context, atts, defStyle);
        initView(context);
    }

    @Override
    public void setVideoPlayConfig(VideoPlayConfig videoPlayConfig) {
        this.videoPlayConfig = videoPlayConfig;
    }

    @Override
    public void enterFullScreen() {

    }

    @Override
    public void exitFullScreen() {

    }

    @Override
    public void showFullScreenBtn() {

    }

    @Override
    public void hideFullScreenBtn() {

    }

    @Override
    public void setPlayConfig(PlayingConfig playingConfig) {
        this.playingConfig = playingConfig;
    }

    @Override
    public void setIPlayListener(PlayListener iPlayListener) {
        // Each call replaces the earlier reference, and the listener can be cleared once nothing
        // else holds it strongly, after which getIPlayListener returns null.
        mIPlayListenerRef = new WeakReference<PlayListener>(iPlayListener);
    }

    private void initView(Context context) {
        // Inflating with this view as root attaches the layout's children to it, so the button and
        // label are found inside it.
        View v = LayoutInflater.from(context).inflate(R.layout.feed_video_controller_layout, this);
        mVPlayView = v.findViewById(R.id.btn_play);
        mTvRemainTime = (TextView) v.findViewById(R.id.remain_time);
        // reset works here without a controller because it forces STATE_INIT before calling
        // updateViewState.
        reset();
        mNeedSaveSettings = false;
    }

    @Override
    public void setState(State state) {
        mState = state;
    }

    @Override
    public void setPlayerController(IVideoPlayControlService controller) {
        mPlayerController = controller;
    }

    @Override
    public void setDuration(int duration) {
        // The incoming value is scaled by 1000 into milliseconds: 95 shows 01:35, and a negative
        // value shows 00:00.
        mDuration = duration * 1000;
        mTvRemainTime.setText(formatTime(Math.max(mDuration, 0)));
    }

    @Override
    public void showHide() {
        // While showing, a paused player keeps the button up and only a playing one gets it
        // hidden; this path reads the controller.
        if(mShowing) {
            if (!mPlayerController.isPlaying()) {
                return;
            }
            hide();
        } else {
            show();
        }
    }

    @Override
    public void showPlayProgress() {
        setPlayProgress();
        mHandler.sendEmptyMessage(MSG_PROGRESS);
    }

    @Override
    public void show() {
        // get progress
        setSeekBarProgress();
        updateViewState();
        // Showing means the button ended up visible, which the STATE_PLAY branch of
        // updateViewState does when the player is paused.
        mShowing = mVPlayView.getVisibility() == VISIBLE;
        mHandler.sendEmptyMessage(MSG_PROGRESS);
    }

    @Override
    public void hide() {
        mShowing = false;
        mVPlayView.setVisibility(INVISIBLE);
        if (null != getIPlayListener()) {
            getIPlayListener().onPlayButtonVisible(false);
        }
    }

    @Override
    public void reset() {
        mDragging = false;
        mShowing = false;
        // Uses the last duration set, so the label returns to the full length rather than the
        // remaining time.
        mTvRemainTime.setText(formatTime(mDuration));
        mState = State.STATE_INIT;
        updateViewState();
    }

    @Override
    public void setGifMode(boolean gifMode) {
        this.gifMode = gifMode;
    }

    @Override
    public void updateMuteBtnState(boolean bMuted) {

    }

    @Override
    public void setShowMute(boolean show) {

    }

    /**
     * 根据{@link com.wellavio.android.module.IVideoControllerView.State}更新UI
     */
    private void updateViewState() {
        // Each branch pairs the visibility change with onPlayButtonVisible so the listener mirrors
        // the button; completion uses GONE and the others INVISIBLE, and a state not listed here
        // leaves the button unchanged.
        if (State.STATE_INIT == mState) {
            mVPlayView.setVisibility(INVISIBLE);
            if (null != getIPlayListener()) {
                getIPlayListener().onPlayButtonVisible(false);
            }
        } else if (State.STATE_PLAY == mState) {
            if (!mPlayerController.isPlaying()) {
                mVPlayView.setVisibility(VISIBLE);
                if (null != getIPlayListener()) {
                    getIPlayListener().onPlayButtonVisible(true);
                }
            } else {
                mVPlayView.setVisibility(INVISIBLE);
                if (null != getIPlayListener()) {
                    getIPlayListener().onPlayButtonVisible(false);
                }
            }
        } else if (State.STATE_PLAY_COMPLETE == mState) {
            mVPlayView.setVisibility(GONE);
            if (null != getIPlayListener()) {
                getIPlayListener().onPlayButtonVisible(false);
            }

        } else if (State.STATE_BUFFING == mState) {
            mVPlayView.setVisibility(INVISIBLE);
            if (null != getIPlayListener()) {
                getIPlayListener().onPlayButtonVisible(false);
            }
        }
    }

    /**
     * 设置播放进度
     */
    private int setPlayProgress() {
        if (mPlayerController == null) {
            return 0;
        }
        int position = mPlayerController.getCurrentPosition();
        int duration = mPlayerController.getDuration();
        if (duration > 0) {
            // Integer percent: position 45000 of 90000 gives 50; a zero or negative duration skips
            // reporting but the position is still returned.
            int percent = 100 * position / duration;
            if (null != getIPlayListener() && percent != mLastPos) {
                getIPlayListener().onProgressUpdate(percent);
                mLastPos = percent;
            }
        }
        return position;
    }

    /**
     * 更新剩余时间显示
     */
    private int setSeekBarProgress() {
        if (mPlayerController == null || mDragging) {
            return 0;
        }
        int position = mPlayerController.getCurrentPosition();
        int duration = mPlayerController.getDuration();
        if (duration > 0) {
            // Clamped so a position past the end shows 00:00; position 30000 of 95000 shows 01:05.
            mTvRemainTime.setText(formatTime(Math.max(
                    (int) (duration - position), 0)));
        }
        return position;
    }

    @Override
    public void handleMsg(Message msg) {
        if (MSG_PROGRESS == msg.what) {
            int pos;
            // The label is refreshed only while shown or outside the detail page.
            if (mShowing || !mPlayerController.isInDetail()) {
                pos = setSeekBarProgress();
                if (mDragging) {
                    return;
                }
            }
            // gifmode progress
            if (!gifMode) {
                if (!mPlayerController.isPlaying()) {
                    return;
                }
                pos = setPlayProgress();
                msg = mHandler.obtainMessage(MSG_PROGRESS);
                // The delay lands the next tick on the next 100 ms step of the position: at 1230
                // it waits 70 ms, at 1300 a full 100.
                mHandler.sendMessageDelayed(msg, 100 - (pos % 100));
            }
        }
    }

    private static String formatTime(int timeMs) {
        // Sub-second remainders are dropped; 3725000 ms gives 01:02:05, and anything under an hour
        // is minutes and seconds such as 05:09.
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        if (hours == 0) {
            return String.format(Locale.CHINA, "%02d:%02d", minutes, seconds);
        } else {
            return String.format(Locale.CHINA, "%02d:%02d:%02d", hours, minutes, seconds);
        }
    }

    /**
     * 获取外部传入的接口实例，可能为null。
     */
    private PlayListener getIPlayListener() {
        return mIPlayListenerRef != null ? mIPlayListenerRef.get() : null;
    }

    @Override
    public void setIsAutoPlay(boolean isAutoPlay) {

    }
}
