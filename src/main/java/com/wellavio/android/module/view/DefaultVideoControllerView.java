/*
 * Builds a video control overlay (play/pause, seek bar, time text, mute, full-screen and exit
 * buttons) and keeps it in step with an IVideoPlayControlService that the host must supply through
 * setPlayerController before any playback call. User actions go to that controller, and the host
 * reports back through setState, setDuration, updateMuteBtnState and the full-screen callbacks. A
 * WeakHandler drives two loops on the UI thread: MSG_PROGRESS refreshes the seek bar and time text
 * while playing, and MSG_HIDE hides the overlay two seconds after show. Visibility changes,
 * progress percentages and seek events are passed to an optional PlayListener held only weakly.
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
import com.bytedance.common.utility.k;
import com.wellavio.android.auto.video.PlayListener;
import com.wellavio.android.auto.video.VideoPlayConfig;
import com.wellavio.android.common.ui.BaseActivity;
import com.wellavio.android.common.ui.ToastManager;
import com.wellavio.android.module.IVideoControllerView;
import com.wellavio.android.module.PlayingConfig;
import com.wellavio.android.module.VideoService;
import com.wellavio.android.module.preload.IVideoPlayControlService;
import com.wellavio.android.module.videoplay.R;
import com.ss.android.socialbase.basenetwork.utils.NetworkUtils;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class DefaultVideoControllerView extends RelativeLayout implements WeakHandler.a_2, IVideoControllerView {
    private static final String TAG = "MediaPlay_VideoControllerView";

    private IVideoPlayControlService mPlayerController;

    private ImageView mPlayView;
    private SeekBar mPlaySeekbar;
    private View mControllerView;
    private ImageView mMuteBtn;
    private View mTimeLineView;
    private TextView mDurationView;
    private ImageView mFullScreenView;
    private ImageView mExitFullScreenView;
    private View mTopShadowView;

    /**
     * Known duration in milliseconds from setDuration, used as the seek fallback when the
     * controller reports 0.
     */
    private int mDuration;
    private WeakHandler mHandler = new WeakHandler(this);

    /**
     * True between touch start and stop on the seek bar; automatic progress refresh skips the bar
     * while it is set.
     */
    private boolean mDragging = false;
    private boolean mShowing = false;

    /**
     * Playback phase set by the host; updateViewState picks the layout from it, and reset puts it
     * back to STATE_INIT.
     */
    private State mState = State.STATE_INIT;
    private boolean mShowMute;
    private boolean mIsMute = false;

    private boolean mNeedSaveSettings;

    private long mLastClickedTime;
    private static final int MSG_PROGRESS = 1;
    private static final int MSG_HIDE = 2;
    private static final int MSG_UPDATE_DURATION = 3;
    private static final long DEFAULT_HIDE_TIMEOUT = 2000;
    /**
     * Held weakly, so the listener can be collected at any time; read it only through
     * getIPlayListener.
     */
    private WeakReference<PlayListener> mIPlayListenerRef;
    /**
     * Last percentage sent to onProgressUpdate, so the listener is told only when the whole
     * percent changes.
     */
    private int mLastPos;

    private PlayingConfig playingConfig;
    private VideoPlayConfig videoPlayConfig;

    private boolean gifMode;
    private boolean mIsAutoPlay = false;

    public DefaultVideoControllerView(Context context) {
        super(context);
        initView(context);
    }

    public DefaultVideoControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DefaultVideoControllerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    @Override
    public void setVideoPlayConfig(VideoPlayConfig videoPlayConfig) {
        this.videoPlayConfig = videoPlayConfig;
    }

    @Override
    public void setPlayConfig(PlayingConfig playingConfig) {
        // Needs initView to have run, which every constructor does first; in black mode the
        // timeline moves from the bottom to the vertical centre and the exit button gets the close
        // icon.
        this.playingConfig = playingConfig;
        if (playingConfig != null && playingConfig.isBlackMode()) {
            mExitFullScreenView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.video_controller_close));
            LayoutParams layoutParams = (LayoutParams) mTimeLineView.getLayoutParams();
            layoutParams.removeRule(ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(CENTER_VERTICAL, TRUE);
            mTimeLineView.setLayoutParams(layoutParams);
            if (null != mExitFullScreenView && mExitFullScreenView.getLayoutParams() instanceof MarginLayoutParams) {
                ((MarginLayoutParams) mExitFullScreenView.getLayoutParams()).topMargin = (int) k.e(getContext());
            }
        }
    }

    @Override
    public void setIPlayListener(PlayListener listener) {
        mIPlayListenerRef = new WeakReference<>(listener);
    }

    @Override
    public void setShowMute(boolean show) {
        mShowMute = show;
        if (mMuteBtn != null) {
            mMuteBtn.setVisibility(mShowMute ? View.VISIBLE : INVISIBLE);
        }
    }

    /**
     * Inflates getLayoutResId into this view, so a subclass may swap the layout as long as it
     * keeps every id looked up here.
     */
    private void initView(Context context) {
        LayoutInflater inflate = LayoutInflater.from(context);
        View v = inflate.inflate(getLayoutResId(), this);
        mControllerView = v.findViewById(R.id.controller_view);
        mMuteBtn = v.findViewById(R.id.mute_btn);

        mTopShadowView = findViewById(R.id.shadow);
        mExitFullScreenView = (ImageView) findViewById(R.id.exit_full_screen);
        mPlayView = v.findViewById(R.id.play_view);
        mTimeLineView = v.findViewById(R.id.timeline_layout);
        mDurationView = v.findViewById(R.id.duration_view);
        mPlaySeekbar = v.findViewById(R.id.play_seekbar);
        mFullScreenView = v.findViewById(R.id.full_screen);

        mTopShadowView.getLayoutParams().height = (int) (k.b(getContext(), 50) + k.e(getContext()));
        mPlayView.setOnClickListener(mPlayListener);
        mFullScreenView.setOnClickListener(mFullScreenListener);
        mExitFullScreenView.setOnClickListener(mFullScreenListener);
        mPlaySeekbar.setOnSeekBarChangeListener(mSeekChangeListener);
        mMuteBtn.setOnClickListener(mMuteListener);

        // mShowMute is still false at this point, so the mute button starts invisible until
        // setShowMute(true).
        mMuteBtn.setVisibility(mShowMute ? View.VISIBLE : INVISIBLE);
        mPlaySeekbar.setPadding(0, 0, 0, 0);

        getResources();

        // Safe before a controller is set because the STATE_INIT branch of updateViewState never
        // queries it; mDuration is still 0, so the text reads 00:00/00:00.
        reset();
        mNeedSaveSettings = false;
    }

    public boolean needSaveSettings() {
        return mNeedSaveSettings;
    }

    protected int getLayoutResId() {
        return R.layout.video_controller_layout;
    }

    private OnClickListener mPlayListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ignores a second tap within 200 ms so a double tap doesn't pause and resume straight
            // away.
            if (System.currentTimeMillis() - mLastClickedTime < 200L) {
                Logger.d(TAG, "111Clicked TOO QUICK!!");
                return;
            }
            mLastClickedTime = System.currentTimeMillis();
            Logger.d(TAG, "video controllerview  clicked playPause");
            playPause();
        }
    };

    private OnClickListener mFullScreenListener = new OnClickListener() {
        // Debounce time for the exit button only; one instance serves both buttons, but the
        // full-screen button never reads or updates it.
        private long lastTime;

        @Override
        public void onClick(View view) {
            int i = view.getId();
            if (R.id.full_screen == i) {
                if (mPlayerController.isFullScreen()) {
                    mPlayerController.exitFullScreen();
                } else {
                    mPlayerController.enterFullScreen(false);
                }
            } else if (R.id.exit_full_screen == i) {
                long time = System.currentTimeMillis();
                if (time - lastTime >= 300) {
                    // In black mode outside full screen the exit button acts as a close and
                    // triggers the activity's back press, but only when the context is a
                    // BaseActivity; otherwise it leaves full screen.
                    if (!mPlayerController.isFullScreen() && playingConfig != null && playingConfig.isBlackMode()) {
                        if (getContext() instanceof BaseActivity) {
                            ((BaseActivity) getContext()).onBackPressed();
                        }
                    } else {
                        mPlayerController.exitFullScreen();
                    }
                    lastTime = time;
                }
            }
        }
    };

    @Override
    public void hideFullScreenBtn() {
        if (null != mFullScreenView) {
            mFullScreenView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showFullScreenBtn() {
        if (null != mFullScreenView) {
            mFullScreenView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void enterFullScreen() {
        // A finished video in full screen shows the overlay without the timeline, matching the
        // layout onPlayComplete builds.
        if (State.STATE_PLAY_COMPLETE == mState) {
            mControllerView.setVisibility(VISIBLE);
            if (null != getIPlayListener()) {
                getIPlayListener().onControllerVisibilityChanged(true);
            }
            mTimeLineView.setVisibility(GONE);
        }
        mExitFullScreenView.setVisibility(VISIBLE);
        mExitFullScreenView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_video_full_screen_back));
        mTopShadowView.setVisibility(VISIBLE);
        mFullScreenView.setImageResource(R.drawable.ic_video_exit_full_screen);
        // Black mode centres the timeline when not in full screen; in full screen it goes back to
        // the bottom edge, and exitFullScreen re-centres it.
        if (playingConfig != null && playingConfig.isBlackMode()) {
            LayoutParams layoutParams = (LayoutParams) mTimeLineView.getLayoutParams();
            layoutParams.addRule(ALIGN_PARENT_BOTTOM, TRUE);
            layoutParams.removeRule(CENTER_VERTICAL);
            mTimeLineView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void exitFullScreen() {
        if (State.STATE_PLAY_COMPLETE == mState) {
            mControllerView.setVisibility(GONE);
            if (null != getIPlayListener()) {
                getIPlayListener().onControllerVisibilityChanged(false);
            }
        }

        // In black mode the exit button and top shadow stay visible outside full screen, now as a
        // close button.
        if (playingConfig != null && playingConfig.isBlackMode()) {
            mExitFullScreenView.setVisibility(VISIBLE);
            mTopShadowView.setVisibility(VISIBLE);
            mExitFullScreenView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.video_controller_close));
            LayoutParams layoutParams = (LayoutParams) mTimeLineView.getLayoutParams();
            layoutParams.removeRule(ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(CENTER_VERTICAL, TRUE);
            mTimeLineView.setLayoutParams(layoutParams);
        } else {
            mExitFullScreenView.setVisibility(GONE);
            mTopShadowView.setVisibility(GONE);
        }

        mFullScreenView.setImageResource(R.drawable.ic_video_enter_full_screen);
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
        // The argument is taken in seconds and stored in milliseconds: 90 becomes 90000 and the
        // text shows 00:00/01:30.
        mDuration = duration * 1000;
        mDurationView.setText(formatTime(0) + "/" + formatTime(mDuration));
    }

    @Override
    public void showHide() {
        // A visible overlay stays up while playback is paused, so a tap on a paused video never
        // hides the controls.
        if (mShowing) {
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
        // Only the first call after a hide changes visibility and notifies the listener; later
        // calls just refresh state and restart the timers.
        if (!mShowing) {
            setSeekBarProgress();
            mControllerView.setVisibility(View.VISIBLE);
            if (null != getIPlayListener()) {
                getIPlayListener().onControllerVisibilityChanged(true);
            }
            mShowing = true;
        }
        updateViewState();

        boolean isPlaying = mPlayerController.isPlaying();
        mHandler.sendEmptyMessage(MSG_PROGRESS);
        // Clearing the pending hide before posting a new one makes each show restart the full
        // two-second timeout.
        mHandler.removeMessages(MSG_HIDE);
        // While paused no hide is posted, so the overlay stays until the next showHide or playback
        // resumes.
        if (isPlaying || State.STATE_BUFFING == mState) {
            mHandler.sendEmptyMessageDelayed(MSG_HIDE, DEFAULT_HIDE_TIMEOUT);
        }
    }

    @Override
    public void hide() {
        mShowing = false;
        // The play button is forced visible even as the overlay is hidden.
        mPlayView.setVisibility(View.VISIBLE);
        mControllerView.setVisibility(View.INVISIBLE);
        if (null != getIPlayListener()) {
            getIPlayListener().onControllerVisibilityChanged(false);
        }
    }

    @Override
    public void reset() {
        mDragging = false;
        mShowing = false;

        // Clears both the played and buffered bars and re-enables seeking, which onPlayComplete
        // disables.
        mPlaySeekbar.setProgress(0);
        mPlaySeekbar.setSecondaryProgress(0);
        mPlaySeekbar.setEnabled(true);

        String timeStr = formatTime(0);
        if (TextUtils.isEmpty(timeStr)) {
            timeStr = "";
        }
        mDurationView.setText(timeStr + "/" + formatTime(mDuration));
        mState = State.STATE_INIT;
        updateViewState();
    }

    @Override
    public void setGifMode(boolean gifMode) {
        this.gifMode = gifMode;
    }

    @Override
    public void setIsAutoPlay(boolean isAutoPlay) {
        mIsAutoPlay = isAutoPlay;
    }

    @Override
    public void updateMuteBtnState(boolean isMute) {
        mIsMute = isMute;
        if (mShowMute) {
            mMuteBtn.setImageResource(isMute ? R.drawable.sound_off : R.drawable.sound_on);
        }
    }

    private void playPause() {
        // Pausing happens at once, but resuming runs only from the callback passed to
        // VideoService.playVideoCheck.
        if (mPlayerController.isPlaying()) {
            if (null != getIPlayListener()) {
                getIPlayListener().onClickPause();
            }
            mPlayerController.pause();
        } else {
             VideoService.INSTANCE.playVideoCheck(true, getContext(), new DialogInterface.OnClickListener() {
                 @Override
                 public void onClick(DialogInterface dialog, int which) {
                     mPlayerController.resume();
                 }
             });
        }
        // Called for both branches so the icon, progress loop and hide timer reflect the new play
        // state.
        show();
    }

    private void updatePlayViewState(boolean isPlaying) {
        int play = R.drawable.ic_video_control_play;
        int pause = R.drawable.ic_video_control_pause;
        Logger.d(TAG, "updatePlayViewState isPlaying:" + isPlaying);
        int resId = isPlaying ? pause : play;
        mPlayView.setImageResource(resId);
        mPlayView.setVisibility(View.VISIBLE);
    }

    private void updateViewState() {
        // Only STATE_INIT, STATE_PLAY and STATE_PLAY_COMPLETE change the layout; any other state,
        // such as buffering, leaves the views as they are.
        if (State.STATE_INIT == mState) {
            mControllerView.setVisibility(INVISIBLE);
            if (null != getIPlayListener()) {
                getIPlayListener().onControllerVisibilityChanged(false);
            }
            mPlaySeekbar.setEnabled(true);
        } else if (State.STATE_PLAY == mState) {
            mControllerView.setVisibility(View.VISIBLE);
            if (null != getIPlayListener()) {
                getIPlayListener().onControllerVisibilityChanged(true);
            }
            mPlaySeekbar.setEnabled(true);
            mTimeLineView.setVisibility(VISIBLE);
            if (playingConfig != null && playingConfig.isBlackMode()) {
                mTopShadowView.setVisibility(VISIBLE);
                mExitFullScreenView.setVisibility(VISIBLE);
            }

            // Needs a controller to be set, unlike the STATE_INIT branch.
            updatePlayViewState(mPlayerController.isPlaying());
        } else if (State.STATE_PLAY_COMPLETE == mState) {
            onPlayComplete();
        }
    }

    private void onPlayComplete() {
        boolean FullScreen = mPlayerController.isFullScreen();
        // Seeking is disabled after completion until reset re-enables it; outside full screen the
        // overlay's visibility is left unchanged.
        mPlaySeekbar.setEnabled(false);
        if (FullScreen) {
            mControllerView.setVisibility(View.VISIBLE);
            if (null != getIPlayListener()) {
                getIPlayListener().onControllerVisibilityChanged(true);
            }
            mTimeLineView.setVisibility(View.GONE);
        }
        mPlayView.setVisibility(View.GONE);
    }

    /**
     * Returns the position in milliseconds (0 with no controller) and reports the played share as
     * a whole percent: 45000 of 90000 ms reports 50.
     */
    private int setPlayProgress() {
        int position = 0;
        if (mPlayerController == null) {
            return position;
        }
        position = mPlayerController.getCurrentPosition();
        int duration = mPlayerController.getDuration();

        if (duration > 0) {
            long pos = position * 100 / duration;
            if (null != getIPlayListener()) {
                int cPos = (int) pos;
                if (cPos != mLastPos) {
                    getIPlayListener().onProgressUpdate(cPos);
                    mLastPos = cPos;
                }
            }
        }
        return position;
    }

    private int setSeekBarProgress() {
        // Returns 0 without touching the bar while the user drags, so the thumb isn't pulled back
        // under their finger.
        if (mPlayerController == null || mDragging) {
            return 0;
        }

        int position = mPlayerController.getCurrentPosition();
        int duration = mPlayerController.getDuration();
        int bufPercent = mPlayerController.getBufferPercent();
        if (duration > 0) {
            // Progress is set as a percentage, and the time text changes only when the duration is
            // known (greater than 0).
            int pos = position * 100 / duration;
            mPlaySeekbar.setProgress(pos);
            mDurationView.setText(formatTime(position) + "/" + formatTime(duration));
        }
        // Secondary progress is left at its old value when the buffer percent is 0 or less.
        if (bufPercent > 0) {
            mPlaySeekbar.setSecondaryProgress(bufPercent);
        }

        return position;
    }

    private OnSeekBarChangeListener mSeekChangeListener = new OnSeekBarChangeListener();

    @Override
    public void handleMsg(Message msg) {
        int pos;
        switch (msg.what) {
            case MSG_PROGRESS:
                // The seek bar is refreshed when the overlay is showing or the controller is not
                // in detail; a drag in progress ends the loop here without posting another
                // message.
                if (mShowing || !mPlayerController.isInDetail()) {
                    setSeekBarProgress();
                    if (mDragging) {
                        break;
                    }
                }

                // In gif mode the loop stops after the seek bar refresh, with no listener progress
                // and no further message.
                if (gifMode) {
                    break;
                }

                // The loop posts its next message only while playing; after a pause it restarts
                // only through show or showPlayProgress.
                if (mPlayerController.isPlaying()) {
                    pos = setPlayProgress();
                    msg = mHandler.obtainMessage(MSG_PROGRESS);
                    // Schedule the next update on the next 100 ms boundary of the playback position.
                    pos = 100 - pos % 100;
                    mHandler.sendMessageDelayed(msg, pos);
                }
                break;
            case MSG_HIDE:
                hide();
                break;
        }
    }

    private class OnSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
        private int mSeekProgress = 0;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            Logger.d(TAG, "onProgressChanged called progress " + progress + " fromUser " + fromUser);
            if (fromUser) {
                // Stores the user's progress so onStopTrackingTouch seeks to the last value
                // dragged to.
                mSeekProgress = progress;
                int duration = mPlayerController.getDuration();
                if (duration == 0) {
                    duration = mDuration;
                }
                // Previews the target time without seeking: progress 30 with max 100 and duration
                // 200000 ms gives 60000 ms, shown as 01:00.
                int position = mSeekProgress * duration / seekBar.getMax();
                mDurationView.setText(formatTime(position) + "/" + formatTime(duration));
                if (null != getIPlayListener()) {
                    getIPlayListener().onSeekProgressChanged(progress);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // The network check only shows a toast; dragging still goes ahead.
            if (!NetworkUtils.b(getContext())) {
                ToastManager.show(getContext(), getContext().getString(R.string.network_available_error));
            }

            Logger.d(TAG, "onStartTrackingTouch called ");
            mDragging = true;
            mSeekProgress = seekBar.getProgress();
            // Cancels the pending hide so the overlay stays up during the drag.
            mHandler.removeMessages(MSG_HIDE);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            Logger.d(TAG, "onStopTrackingTouch called seek progress " + mSeekProgress);
            mDragging = false;
            int duration = mPlayerController.getDuration();
            if (duration == 0) {
                duration = mDuration;
            }
            // Same mapping as the preview, with the same fallback to mDuration when the controller
            // reports 0; the seek then goes to the controller.
            int position = mSeekProgress * duration / seekBar.getMax();
            mPlayerController.seekTo(position);
            mSeekProgress = 0;
            if (null != getIPlayListener()) {
                // Sending -1 tells the listener the drag has ended.
                getIPlayListener().onSeekProgressChanged(-1);
            }
        }
    }

    private OnClickListener mMuteListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null != mPlayerController) {
                // Requests the opposite of the cached mute flag; the icon changes only when
                // updateMuteBtnState reports the result back.
                mPlayerController.setIsMute(!mIsMute);
            }
        }
    };

    /**
     * Splits milliseconds into parts and drops the hour field when it is zero: 65000 gives 01:05,
     * and 3725000 (3725 s) gives 01:02:05. A fixed locale keeps the output the same whatever the
     * device locale is.
     */
    private static String formatTime(int timeMs) {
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
     * Returns null when no listener was set or the referent has been collected, so every caller
     * checks for null first.
     */
    private PlayListener getIPlayListener() {
        if (null != mIPlayListenerRef) {
            return mIPlayListenerRef.get();
        }
        return null;
    }
}
