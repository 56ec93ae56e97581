/*
 * Shows a feed cell's video preview: a cover image sized to the screen, with overlays for play,
 * replay, duration, play count and an essence tag. Taps are forwarded to a FeedVideoListener taken
 * from the FeedContext. bind checks the cell, builds a LifeVideo from it and hands it to
 * bindVideo. bindVideo inflates or reuses the content view once and refreshes the overlays; for a
 * new video it also sizes and loads the cover, releases the previous FeedVideoItem and starts a
 * new one in state NONE. Callers then drive the overlays through setVideoState and
 * updatePlayCount, and contentWidth and contentHeight are static, so all instances share them and
 * each bind recomputes them.
 */
package com.wellavio.android.life.basefeed.view;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.common.utility.k;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.wellavio.android.common.ui.binding.DraweeBuilder;
import com.wellavio.android.common.ui.binding.ImageLoader;
import com.wellavio.android.common.ui.binding.ImageRequestConfig;
import com.wellavio.android.common.utils.CountFormatter;
import com.wellavio.android.common.utils.ImageUrlUtils;
import com.wellavio.android.life.basefeed.FeedCell;
import com.wellavio.android.life.basefeed.FeedContext;
import com.wellavio.android.life.basefeed.FeedVideoItem;
import com.wellavio.android.life.basefeed.FeedVideoListener;
import com.wellavio.android.life.basefeed.R;
import com.wellavio.android.model.LifeVideo;

import java.util.Locale;

public class FeedVideoContent extends FeedItemView implements View.OnClickListener {

    private static int contentWidth = 0;
    private static int contentHeight = 0;

    /**
     * Playback states set by callers. setVideoState changes views only for PLAY, REPLAY and
     * RELEASE, while NONE and PAUSE are just stored; bindVideo resets to NONE whenever it creates
     * a new FeedVideoItem.
     */
    public static enum VIDEO_STATE {
        NONE, PLAY, PAUSE, RELEASE, REPLAY
    }

    private FrameLayout contentView;
    private SimpleDraweeView coverView;
    private ImageView playButton;
    private ImageView replayButton;
    private TextView durationView;
    private TextView playCountView;

    private TextView essenceView;

    /**
     * Cover size in pixels after bindVideo scales the source video size. It is also the resize
     * target when the cover image is loaded.
     */
    private int videoWidth;
    private int videoHeight;
    private FeedVideoItem videoItem;
    private FeedVideoListener listener;
    private VIDEO_STATE videoState = VIDEO_STATE.NONE;
    private LifeVideo lifeVideo;

    public VIDEO_STATE getVideoState() {
        return videoState;
    }

    public FeedVideoItem getVideoItem() {
        return videoItem;
    }

    /**
     * Ignores calls before a video is bound and any key other than 4. value must be a Long, since
     * it is cast and unboxed. The count is written into the model as well as the text, so a later
     * REPLAY or RELEASE redraw shows the new number.
     */
    public void updatePlayCount(int dataKey, Object value) {
        if (videoItem == null) {
            return;
        }
        // key 4 carries the new play count
        if (dataKey != 4) {
            return;
        }
        if (playCountView != null) {
            LifeVideo video = videoItem.getLifeVideo();
            long playCount = (Long) value;
            video.setMPlayCount(playCount);
            playCountView.setText(CountFormatter.format(playCount) + "次观看");
        }
    }

    /**
     * The state is stored even when the views are missing; the null checks only skip the
     * visibility changes when no content view has been set up yet. RELEASE restores the overlay
     * set that bindVideo shows for a fresh item, while REPLAY shows the replay button in place of
     * play.
     */
    public void setVideoState(VIDEO_STATE videoState) {
        this.videoState = videoState;
        switch (videoState) {
            case PLAY:
                if (playButton == null || replayButton == null) {
                    break;
                }
                playButton.setVisibility(View.GONE);
                playCountView.setVisibility(View.GONE);
                durationView.setVisibility(View.GONE);
                replayButton.setVisibility(View.GONE);
                break;
            case REPLAY:
                if (playButton == null || replayButton == null || playCountView == null) {
                    break;
                }
                playButton.setVisibility(View.GONE);
                playCountView.setVisibility(View.VISIBLE);
                durationView.setVisibility(View.VISIBLE);
                replayButton.setVisibility(View.VISIBLE);
                playCountView.setText(CountFormatter.format(videoItem.getLifeVideo().getMPlayCount()) + "次观看");
                break;
            case RELEASE:
                if (playButton == null || replayButton == null || playCountView == null) {
                    break;
                }
                playButton.setVisibility(View.VISIBLE);
                playCountView.setVisibility(View.VISIBLE);
                durationView.setVisibility(View.VISIBLE);
                replayButton.setVisibility(View.GONE);
                playCountView.setText(CountFormatter.format(videoItem.getLifeVideo().getMPlayCount()) + "次观看");
                break;
        }
    }

    private void bindVideo(FeedContext feedContext, FeedCell item, LifeVideo lifeVideo, RelativeLayout parent) {

        // Recomputed on every bind from the current screen width less the amount k.a returns for
        // 30. The height keeps a 345:196 ratio with integer truncation, so a width of 1050 gives
        // 1050 * 196 / 345 = 596.
        contentWidth = Resources.getSystem().getDisplayMetrics().widthPixels - (int) k.a(parent.getContext(), 30.0F);
        contentHeight = contentWidth * 196 / 345;
        // Views are looked up and listeners attached only once per instance. A parent holding
        // exactly one child is taken to already hold the content FrameLayout; any other child
        // count clears the parent and inflates a fresh layout into it.
        if (contentView == null) {
            if (parent.getChildCount() == 1) {
                contentView = (FrameLayout) parent.getChildAt(0);
            } else {
                contentView = (FrameLayout) LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.feed_video_content, parent, false);

                parent.removeAllViews();
                parent.addView(contentView);
            }
            playButton = (ImageView) contentView.findViewById(R.id.btn_play);
            replayButton = (ImageView) contentView.findViewById(R.id.btn_replay);
            coverView = (SimpleDraweeView) contentView.findViewById(R.id.cover);
            durationView = (TextView) contentView.findViewById(R.id.duration);
            playCountView = (TextView) contentView.findViewById(R.id.play_count);
            essenceView = (TextView) contentView.findViewById(R.id.tv_essence);

            playButton.setOnClickListener(this);
            coverView.setOnClickListener(this);
            replayButton.setOnClickListener(this);
        }
        // The duration is multiplied by 1000 because formatDuration takes milliseconds, and
        // formatDuration divides straight back to seconds.
        durationView.setText("" + formatDuration(lifeVideo.getMDuration() * 1000));
        playCountView.setText(CountFormatter.format(lifeVideo.getMPlayCount()) + "次观看");
        // Overlays are reset to the not-playing layout on every bind, because the reused view may
        // still show the state of the previous video.
        playCountView.setVisibility(View.VISIBLE);
        durationView.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
        replayButton.setVisibility(View.GONE);
        if (lifeVideo.getMIsUserEssence()) {
            essenceView.setVisibility(View.VISIBLE);
        } else {
            essenceView.setVisibility(View.GONE);
        }


        // The listener is taken from the first FeedContext only and kept for later binds.
        if (listener == null) {
            listener = feedContext.getVideoListener();
        }
        // bind builds a new LifeVideo on each call, so from bind this reference check always sees
        // a different object. The sizing, cover load, release and state reset therefore run on
        // every bind.
        if (videoItem == null || lifeVideo != videoItem.getLifeVideo()) {
            videoWidth = lifeVideo.getMVideo().getWidth();
            videoHeight = lifeVideo.getMVideo().getHeight();

            // Landscape case: the width is scaled to fill contentHeight and capped at
            // contentWidth. For a 1920x1080 source and a 1050x596 content area, 1920 * 596 / 1080
            // = 1059, which is capped to 1050, so the cover is 1050x596.
            if (videoWidth > videoHeight) {
                int _width = videoWidth * contentHeight / videoHeight;
                videoWidth = _width > contentWidth ? contentWidth : _width;
                videoHeight = contentHeight;
                lifeVideo.setWidth(videoWidth);
                lifeVideo.setHeight(videoHeight);
            } else {
                // Portrait or square case: the cover is always a contentWidth square, while the
                // model gets the source scaled to a contentWidth height. For example, 720x1280
                // with contentWidth 1050 gives 720 * 1050 / 1280 = 590 wide by 1050 high, and a
                // zero height falls back to contentWidth for the width.
                lifeVideo.setWidth(videoHeight == 0 ? contentWidth : videoWidth * contentWidth / videoHeight);
                lifeVideo.setHeight(contentWidth);
                videoWidth = contentWidth;
                videoHeight = contentWidth;
            }
            ViewGroup.LayoutParams lp = coverView.getLayoutParams();
            lp.width = videoWidth;
            lp.height = videoHeight;
            coverView.setLayoutParams(lp);

            // The cover is decoded at the computed size and requested through a resized URL. Only
            // the first cover image is used, and nothing is loaded when the list is empty.
            ImageRequestConfig req = ImageRequestConfig.create()
                .setResizeOptions(new ResizeOptions(videoWidth, videoHeight));
            DraweeBuilder config = DraweeBuilder.create();
            if (lifeVideo.getMCover().size() > 0) {
                ImageLoader.display(coverView, ImageUrlUtils.INSTANCE.resizeImageUrls(lifeVideo.getMCover().get(0), videoWidth, videoHeight), req, config);
            }
            // The previous item is released before videoItem is replaced, so the listener still
            // receives the old item.
            if (videoItem != null && videoItem.getLifeVideo() != lifeVideo) {
                listener.onVideoReleased(videoItem);
            }

            videoState = VIDEO_STATE.NONE;
            videoItem = new FeedVideoItem(lifeVideo, item);
        }
    }

    @Override
    public void onClick(View v) {
        // A play tap passes the root frame inside the content view, the current item and the cover
        // view; cover and replay taps carry no arguments. Each tap is ignored while no listener is
        // set.
        if (v.getId() == R.id.btn_play) {
            if (listener != null) {
                listener.onPlayClick((FrameLayout) contentView.findViewById(R.id.root), videoItem, coverView);
            }
        } else if (v.getId() == R.id.cover) {
            if (listener != null) {
                listener.onCoverClick();
            }
        } else if (v.getId() == R.id.btn_replay) {
            if (listener != null) {
                listener.onReplayClick();
            }
        }
    }

    public void bind(FeedContext feedContext, FeedCell item, RelativeLayout parent) {
        // Any missing piece tears the content view out of the parent and clears it. The next valid
        // bind then finds an empty parent and inflates a fresh layout.
        if (item == null || item.getCellData() == null || item.getCellData().getItem() == null ||
            item.getCellData().getItem().getFeed_video() == null || item.getCellData().getItem().getAuthor() == null ||
            item.getCellData().getItem().getVideo_duration() == null ||
            item.getCellData().getItem().getCover_image_list() == null) {
            if (contentView != null) {
                contentView.removeAllViews();
                parent.removeView(contentView);
                contentView = null;
                lifeVideo = null;
            }
            return;
        }
        // Essence means source 0 and level 50; both values are boxed, so each is null-checked
        // before it is unboxed for the comparison.
        boolean isEssence = item.getCellData().getItem().getSource() != null &&
            item.getCellData().getItem().getSource() == 0 && item.getCellData().getItem().getLevel() != null &&
            item.getCellData().getItem().getLevel() == 50;
        lifeVideo = new LifeVideo(item.getCellData().getItem().getItem_id(),
            item.getCellData().getItem().getAuthor().getId(), 0, 0,
            item.getCellData().getItem().getFeed_video(),
            item.getCellData().getItem().getCover_image_list(),
            item.getCellData().getItem().getVideo_duration(), item.getCellData().getItem().getStats().getPlay_count(),
            0, false, isEssence);

        bindVideo(feedContext, item, lifeVideo, parent);
    }

    /**
     * Splits milliseconds into hours, minutes and seconds with truncation and drops the hour field
     * when it is zero. For example, 95000 gives 01:35, and 3725000 gives 3725 s, that is 62
     * minutes and 5 seconds, so 01:02:05.
     */
    private static String formatDuration(int milliseconds) {
        int totalSeconds = milliseconds / 1000;
        int seconds = totalSeconds % 60;
        int allMinutes = totalSeconds / 60;
        int hours = allMinutes / 60;
        int minutes = allMinutes % 60;
        return hours == 0 ? String.format(Locale.CHINA, "%02d:%02d", minutes, seconds) :
            String.format(Locale.CHINA, "%02d:%02d:%02d", hours, minutes, seconds);
    }
}
