/*
 * Draws and drives an overlay of playback controls (play/pause, seek bar, position and duration
 * texts, mute and full-screen buttons) for a player supplied through setPlayerController, which
 * must be set before the view is shown, tapped or dragged. Taps and seek-bar drags become calls on
 * that player. A MSG_PROGRESS loop on mHandler repaints the seek bar and reports played
 * percentages, and MSG_HIDE hides the panel two seconds after show() while playing or buffering.
 * The externally set mState, together with mShowing and mDragging, decides which views are
 * visible, and every change to the panel's visibility is passed to the listener as b(true) or
 * b(false).
 */
package com.wellavio.android.module.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.collection.WeakHandler;
import com.wellavio.android.auto.d.a_2;
import com.wellavio.android.auto.d.d;
import com.wellavio.android.common.ui.m;
import com.wellavio.android.module.VideoService;
import com.wellavio.android.module.preload.IVideoPlayControlService;
import com.wellavio.android.module.videoplay.R;
import com.ss.android.socialbase.basenetwork.utils.NetworkUtils;

import java.util.Locale;

/**
 * Video Player Controller
 */
public class VideoControllerView extends RelativeLayout implements WeakHandler.a_2 {

    private static final String TAG = "MediaPlay_VideoControllerView";

    /**
     * Codes for messages posted on mHandler: MSG_PROGRESS drives the repeating refresh in
     * handleMsg and MSG_HIDE hides the controls.
     */
    private static final int MSG_PROGRESS = 1;
    private static final int MSG_HIDE = 2;
    private static final int MSG_UPDATE_DURATION = 3;

    /**
     * Milliseconds before show() hides the controls again; the delay is scheduled only while
     * playing or buffering.
     */
    private static final long DEFAULT_HIDE_TIMEOUT = 2000;

    private IVideoPlayControlService mPlayerController;

    /**
     * Carries the MSG_PROGRESS and MSG_HIDE messages that this view handles in handleMsg.
     */
    private WeakHandler mHandler = new WeakHandler(this);

    /**
     * mDragging is true from touch start to touch stop on the seek bar, and it keeps progress
     * refreshes from moving the thumb; mShowing records whether show() has made the controls
     * visible.
     */
    private boolean mDragging = false;
    private boolean mShowing = false;

    /**
     * When true, the progress loop in handleMsg ends after the seek bar refresh and is not
     * rescheduled.
     */
    private boolean gifMode;

    /**
     * Fallback duration in milliseconds, stored by setDuration and used when the player reports a
     * duration of 0.
     */
    private int mDuration;

    private View mControllerView;
    private ImageView mMuteBtn;
    private View mExitFullScreenView;
    private ImageView mPlayView;
    private ImageView mFullScreenView;
    private View mTimeLineView;
    private View mTopShadowView;
    private TextView mPlayPositionView;
    private TextView mDurationView;
    private SeekBar mPlaySeekbar;

    public static final int STATE_INIT = 0;
    public static final int STATE_PLAY = 1;
    public static final int STATE_BUFFING = 2;
    public static final int STATE_PLAY_COMPLETE = 3;
    /**
     * Set from outside through setState and forced back to STATE_INIT by reset; updateViewState
     * reads it to pick which views to show.
     */
    private int mState = STATE_INIT;
    private boolean mIsMute = false;
    private boolean mIsAutoPlay = false;

    private boolean mNeedSaveSettings;

    /**
     * Receives b(boolean) on panel visibility changes, a(int) on new played percentages, b(int)
     * while seeking, and g() before a pause.
     */
    private a_2 mIPlayListener;

    private d videoPlayConfig;

    public void setVideoPlayConfig(d videoPlayConfig) {
        this.videoPlayConfig = videoPlayConfig;
    }

    public void setIPlayListener(a_2 listener) {
        mIPlayListener = listener;
    }

    private boolean mShowMute;

    /**
     * Also read by initView and updateMuteBtnState; while it is false, updateMuteBtnState leaves
     * the mute icon unchanged.
     */
    public void setShowMute(boolean showMute) {
        mShowMute = showMute;
        if (null != mMuteBtn) {
            mMuteBtn.setVisibility(mShowMute ? VISIBLE : INVISIBLE);
        }
    }

    public VideoControllerView(Context context) {
        super(context);
        initView(context);
    }

    public VideoControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VideoControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Field initializers have already run when the constructors call this, so the listener fields
     * wired here are set; mShowMute is still false at this point, so the mute button starts
     * invisible until setShowMute(true).
     */
    private void initView(Context context) {
        View rootView = LayoutInflater.from(context).inflate(getLayoutResId(), this);

        mControllerView = rootView.findViewById(R.id.controller_view);
        mMuteBtn = rootView.findViewById(R.id.mute_btn);
        mTopShadowView = findViewById(R.id.shadow);
        mExitFullScreenView = findViewById(R.id.exit_full_screen);
        mPlayView = rootView.findViewById(R.id.play_view);
        mTimeLineView = rootView.findViewById(R.id.timeline_layout);
        mPlayPositionView = rootView.findViewById(R.id.play_position_view);
        mDurationView = rootView.findViewById(R.id.duration_view);
        mPlaySeekbar = rootView.findViewById(R.id.play_seekbar);
        mFullScreenView = rootView.findViewById(R.id.full_screen);
        mPlayView.setOnClickListener(mPlayListener);
        mFullScreenView.setOnClickListener(mFullScreenListener);
        mExitFullScreenView.setOnClickListener(mFullScreenListener);
        mPlaySeekbar.setOnSeekBarChangeListener(mSeekChangeListener);
        mMuteBtn.setOnClickListener(mMuteListener);
        mMuteBtn.setVisibility(mShowMute ? VISIBLE : INVISIBLE);
        mPlayPositionView.setText(formatTime(0));
        mPlaySeekbar.setPadding(0, 0, 0, 0);
        getResources();
        // Clears the seek bar and the time texts and puts the view in STATE_INIT, which hides the
        // controller panel.
        reset();
        mNeedSaveSettings = false;
    }

    public boolean needSaveSettings() {
        return mNeedSaveSettings;
    }

    protected int getLayoutResId() {
        return R.layout.video_controller_layout;
    }


    private long mLastClickedTime;

    private OnSeekBarChangeListener mSeekChangeListener = new OnSeekBarChangeListener();

    /**
     * Asks the player for the opposite of the last state passed to updateMuteBtnState; mIsMute and
     * the icon change only when that method runs.
     */
    private View.OnClickListener mMuteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null != mPlayerController) {
                mPlayerController.setIsMute(!mIsMute);
            }
        }
    };

    private View.OnClickListener mPlayListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Ignores taps within 200 ms of the previous accepted tap, so a double tap does not
            // pause and then resume at once.
            if (System.currentTimeMillis() - mLastClickedTime < 200) {
                Logger.d(TAG, "111Clicked TOO QUICK!!");
                return;
            }
            mLastClickedTime = System.currentTimeMillis();
            Logger.d(TAG, "video controllerview  clicked playPause");
            playPause();
        }
    };

    private View.OnClickListener mFullScreenListener = new View.OnClickListener() {

        private long lastTime;

        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            // The full-screen button toggles between modes; the separate exit button only exits,
            // and it has its own 300 ms guard kept in lastTime.
            if (R.id.full_screen == viewId) {
                if (mPlayerController.isFullScreen()) {
                    mPlayerController.exitFullScreen();
                } else {
                    mPlayerController.enterFullScreen(false);
                }
            } else if (R.id.exit_full_screen == viewId) {
                long now = System.currentTimeMillis();
                if (now - lastTime >= 300) {
                    mPlayerController.exitFullScreen();
                    lastTime = now;
                }
            }
        }
    };

    /**
     * After playback completes, entering full screen shows the panel without the timeline, as
     * onPlayComplete does; in every state it shows the exit button and top shadow and swaps the
     * icon.
     */
    public void enterFullScreen() {
        if (STATE_PLAY_COMPLETE == mState) {
            mControllerView.setVisibility(VISIBLE);
            if (mIPlayListener != null) {
                mIPlayListener.b(true);
            }
            mTimeLineView.setVisibility(GONE);
        }
        mExitFullScreenView.setVisibility(View.VISIBLE);
        mTopShadowView.setVisibility(View.VISIBLE);
        mFullScreenView.setImageResource(R.drawable.ic_video_exit_full_screen);
    }

    /**
     * In the completed state the panel is hidden again when leaving full screen, undoing what
     * enterFullScreen showed for that state.
     */
    public void exitFullScreen() {
        if (STATE_PLAY_COMPLETE == mState) {
            mControllerView.setVisibility(GONE);
            if (mIPlayListener != null) {
                mIPlayListener.b(false);
            }
        }
        mExitFullScreenView.setVisibility(View.GONE);
        mTopShadowView.setVisibility(View.GONE);
        mFullScreenView.setImageResource(R.drawable.ic_video_enter_full_screen);
    }

    public void setPlayerController(IVideoPlayControlService controller) {
        this.mPlayerController = controller;
    }

    /**
     * Takes seconds and stores milliseconds; for example, 90 becomes 90000, which formatTime
     * renders as 01:30.
     */
    public void setDuration(int duration) {
        this.mDuration = duration * 1000;
    }

    /**
     * Only stores the state; the views change the next time show or reset runs updateViewState.
     */
    public void setState(int state) {
        mState = state;
    }

    public int getState() {
        return mState;
    }

    /**
     * While the controls are shown and the player is paused, the tap is ignored so the paused
     * controls stay visible; otherwise it toggles them.
     */
    public void showHide() {
        if (mShowing) {
            if (!mPlayerController.isPlaying()) {
                return;
            }
            hide();
        } else {
            show();
        }
    }

    /**
     * Reports the played percentage once now and starts the MSG_PROGRESS loop without making the
     * controls visible.
     */
    public void showPlayProgress() {
        setPlayProgress();
        mHandler.sendEmptyMessage(MSG_PROGRESS);
    }

    public void show() {
        // On the first show the seek bar is filled before the panel appears; every call then
        // refreshes the views, restarts the progress loop and clears any pending hide.
        if (!mShowing) {
            setSeekBarProgress();
            mControllerView.setVisibility(View.VISIBLE);
            if (mIPlayListener != null) {
                mIPlayListener.b(true);
            }
            mShowing = true;
        }
        updateViewState();

        boolean isPlaying = mPlayerController.isPlaying();
        mHandler.sendEmptyMessage(MSG_PROGRESS);
        mHandler.removeMessages(MSG_HIDE);
        // The hide timer is set only while playing or buffering, so paused controls stay visible.
        if (isPlaying || STATE_BUFFING == mState) {
            mHandler.sendEmptyMessageDelayed(MSG_HIDE, DEFAULT_HIDE_TIMEOUT);
        }
    }

    /**
     * Pending messages are left in place; the progress loop keeps running while hidden as long as
     * the player is playing.
     */
    public void hide() {
        mShowing = false;
        mPlayView.setVisibility(View.VISIBLE);// 始终显示
        mControllerView.setVisibility(View.INVISIBLE);
        if (mIPlayListener != null) {
            mIPlayListener.b(false);
        }
    }

    /**
     * Returns to the initial state: no drag, the seek bar at 0 and enabled, position 00:00, the
     * duration text from mDuration, and the panel hidden by updateViewState.
     */
    public void reset() {
        mDragging = false;
        mShowing = false;
        mPlaySeekbar.setProgress(0);
        mPlaySeekbar.setSecondaryProgress(0);
        mPlaySeekbar.setEnabled(true);
        String time = formatTime(0);
        if (TextUtils.isEmpty(time)) {
            time = "";
        }
        mPlayPositionView.setText(time);

        mDurationView.setText(formatTime(mDuration));
        mState = STATE_INIT;
        updateViewState();
    }

    public void setGifMode(boolean gifMode) {
        this.gifMode = gifMode;
    }

    public void setIsAutoPlay(boolean isAutoPlay) {
        mIsAutoPlay = isAutoPlay;
    }

    /**
     * Always records the state for the mute toggle, but changes the icon only when mShowMute is
     * set.
     */
    public void updateMuteBtnState(boolean isMute) {
        mIsMute = isMute;
        if (mShowMute) {
            mMuteBtn.setImageResource(isMute ? R.drawable.sound_off : R.drawable.sound_on);
        }
    }

    /**
     * Pausing happens at once, after g() is called on the listener; resuming goes through
     * VideoService.playVideoCheck and happens only if its callback runs. show() follows in both
     * cases to refresh the icons and the hide timer.
     */
    private void playPause() {
        if (mPlayerController.isPlaying()) {
            if (mIPlayListener != null) {
                mIPlayListener.g();
            }
            mPlayerController.pause();
        } else {
            VideoService.INSTANCE.playVideoCheck(
                    true,
                    getContext(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mPlayerController.resume();
                        }
                    }
            );
        }
        show();
    }

    private void updatePlayViewState(boolean isPlaying) {
        int resource = isPlaying ? R.drawable.ic_play_pause : R.drawable.ic_play_resume;
        Logger.d(TAG, "updatePlayViewState isPlaying:" + isPlaying);
        mPlayView.setImageResource(resource);
        mPlayView.setVisibility(View.VISIBLE);
    }


    /**
     * INIT hides the panel, PLAY shows the panel and timeline with a play or pause icon chosen
     * from the player, PLAY_COMPLETE hands off to onPlayComplete, and BUFFING hides only the play
     * button.
     */
    private void updateViewState() {
        if (mState == STATE_INIT) {
            mControllerView.setVisibility(View.INVISIBLE);
            if (mIPlayListener != null) {
                mIPlayListener.b(false);
            }
            mPlaySeekbar.setEnabled(true);
        } else if (STATE_PLAY == mState) {
            mControllerView.setVisibility(VISIBLE);
            if (mIPlayListener != null) {
                mIPlayListener.b(true);
            }
            mPlaySeekbar.setEnabled(true);
            mTimeLineView.setVisibility(View.VISIBLE);
            updatePlayViewState(mPlayerController.isPlaying());
        } else if (STATE_PLAY_COMPLETE == mState) {
            onPlayComplete();
        } else if (STATE_BUFFING == mState) {
            mPlayView.setVisibility(View.GONE);
        }
    }

    /**
     * Disables seeking once playback ends; the panel is shown with its timeline hidden only in
     * full screen, and the play button is hidden in both cases.
     */
    private void onPlayComplete() {
        boolean isFullScreen = mPlayerController.isFullScreen();
        mPlaySeekbar.setEnabled(false);
        if (isFullScreen) {
            mControllerView.setVisibility(VISIBLE);
            if (mIPlayListener != null) {
                mIPlayListener.b(true);
            }
            mTimeLineView.setVisibility(GONE);
        }
        mPlayView.setVisibility(View.GONE);
    }

    /**
     * Last percentage passed to a(int) on the listener, used to skip repeated reports.
     */
    private int mLastPos;

    /**
     * Computes the played percentage by integer division, so 30500 ms of 120000 ms gives 25, and
     * reports it only when it differs from mLastPos. A duration of 0 skips the division. Returns
     * the position in ms, or 0 when there is no player.
     */
    private int setPlayProgress() {
        if (mPlayerController == null) {
            return 0;
        }
        int position = mPlayerController.getCurrentPosition();
        int duration = mPlayerController.getDuration();

        if (duration > 0) {
            int playedPercentage = 100 * position / duration;
            if ((mIPlayListener != null) && (playedPercentage != mLastPos)) {
                mIPlayListener.a(playedPercentage);
                mLastPos = playedPercentage;
            }
        }
        return position;
    }

    /**
     * Skipped while dragging so the thumb under the finger is not moved. The primary progress is
     * the played percentage on a 0 to 100 scale, and the texts change only when the duration is
     * above 0. The buffer percentage goes to secondary progress only when above 0; otherwise the
     * previous value stays.
     */
    private int setSeekBarProgress() {
        if (mPlayerController == null || mDragging) {
            return 0;
        }
        int position = mPlayerController.getCurrentPosition();
        int duration = mPlayerController.getDuration();
        int percent = mPlayerController.getBufferPercent();

        if (duration > 0) {
            int pos = 100 * position / duration;
            mPlaySeekbar.setProgress(pos);
            mPlayPositionView.setText(formatTime(position));
            mDurationView.setText(formatTime(duration));
        }

        if (percent > 0) {
            mPlaySeekbar.setSecondaryProgress(percent);
        }
        return position;
    }

    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case MSG_PROGRESS:
                // The seek bar refreshes when the controls are shown or the player is not in
                // detail; a drag ends the loop here, and onStopTrackingTouch restarts it through
                // show().
                if (mShowing || (!mPlayerController.isInDetail())) {
                    setSeekBarProgress();
                    if (mDragging) {
                        return;
                    }
                }
                // In gif mode the loop stops here without rescheduling.
                if (gifMode) {
                    return;
                }
                // The loop continues only while playing; a paused player ends it until show or
                // showPlayProgress posts MSG_PROGRESS again.
                boolean isPlaying = mPlayerController.isPlaying();
                if (isPlaying) {
                    int gPos = setPlayProgress();
                    msg = mHandler.obtainMessage(MSG_PROGRESS);
                    // Schedules the next tick on the next whole 100 ms of playback; for example,
                    // position 1234 gives a delay of 66 ms.
                    mHandler.sendMessageDelayed(msg, 100 - (gPos % 100));
                }
                break;
            case MSG_HIDE:
                hide();
                break;
            default:
        }
    }

    /**
     * Splits milliseconds into hours, minutes and seconds and drops the hour field when it is
     * zero: 90000 gives 01:30 and 3725000 gives 01:02:05. The fixed locale keeps the output from
     * following the device locale.
     */
    private static String formatTime(int timeMs) {
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        return hours == 0 ? String.format(Locale.CHINA, "%02d:%02d", minutes, seconds)
                : String.format(Locale.CHINA, "%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * During a drag only the position text and mSeekProgress change; the player seeks once, on
     * release.
     */
    private class OnSeekBarChangeListener implements
            SeekBar.OnSeekBarChangeListener {

        private int mSeekProgress = 0;

        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {

            Logger.d(TAG, "onProgressChanged called progress "
                    + progress + " fromUser " + fromuser);
            // Only user drags are handled, so setProgress calls from setSeekBarProgress and reset
            // do not come back here. The target is duration × progress / max, with mDuration used
            // when the player reports 0: 120000 ms at 50 of 100 gives 60000, shown as 01:00. The
            // raw progress is then passed to b(int) on the listener.
            if (fromuser) {
                mSeekProgress = progress;
                int duration = mPlayerController.getDuration();
                if (duration == 0) {
                    duration = mDuration;
                }
                int newPosition = (duration * mSeekProgress) / bar.getMax();
                mPlayPositionView.setText(formatTime(newPosition));
                mIPlayListener.b(mSeekProgress);
            }


        }

        public void onStartTrackingTouch(SeekBar bar) {
            // When NetworkUtils.b returns false, the network error string is passed to m.b; the
            // drag goes ahead either way.
            if (!NetworkUtils.b(getContext())) {
                m.b(getContext(), getContext().getString(R.string.network_available_error));
            }

            Logger.d(TAG, "onStartTrackingTouch called ");
            // Marks the drag so progress refreshes leave the thumb alone, and cancels the pending
            // hide so the panel stays up while dragging.
            mDragging = true;
            // Seeded from the thumb, so a touch without movement seeks to where the thumb already
            // is.
            mSeekProgress = bar.getProgress();
            mHandler.removeMessages(MSG_HIDE);
        }

        /**
         * Clears mDragging before seeking so refreshes resume, then converts mSeekProgress to
         * milliseconds with the same duration fallback as onProgressChanged. Afterwards b(-1) goes
         * to the listener, and show() restarts the progress loop and the hide timer.
         */
        public void onStopTrackingTouch(SeekBar bar) {
            Logger.d(TAG, "onStopTrackingTouch called "
                    + "seek progress " + mSeekProgress);
            mDragging = false;
            int duration = mPlayerController.getDuration();
            if (duration == 0) {
                duration = mDuration;
            }
            int newPosition = (duration * mSeekProgress) / bar.getMax();
            mPlayerController.seekTo(newPosition);
            // Cleared after each seek; the next touch reloads it from the current thumb position.
            mSeekProgress = 0;
            mIPlayListener.b(-1);
            show();
        }
    }
}
