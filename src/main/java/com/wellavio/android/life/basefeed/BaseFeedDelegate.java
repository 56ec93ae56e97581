/*
 * Abstract player callback and video controller that subclasses fill in to bind, attach and detach
 * video view holders and to react to events and lifecycle calls. This class itself keeps only a
 * string-keyed map of recorded (index, position) pairs and a flag. recordPlayState fills the map,
 * getPositions reads it live, and reset empties the map and clears the flag.
 */
package com.wellavio.android.life.basefeed;

import android.util.Pair;

import com.wellavio.android.auto.video.PlayListener;
import com.wellavio.android.life.basefeed.view.BaseFeedCard;
import com.wellavio.android.life.basefeed.view.BaseVideoViewHolder;

import java.util.HashMap;
import java.util.Map;

/**
 * Base for feed player callbacks, holding the fragment that owns it: the list's video controller.
 */
public abstract class BaseFeedDelegate extends PlayListener.PlayerCallbackAdapter implements IVideoController {
    /**
     * Each key maps to an (index, position) pair, and a second record under the same key replaces
     * the first.
     */
    protected Map<String, Pair<Integer, Integer>> positions = new HashMap<>();

    protected BaseFeedFragment context;
    /**
     * Set back to false by reset(). Nothing in this class sets it to true.
     */
    protected boolean flag = false;

    public BaseFeedDelegate(BaseFeedFragment feedFragment) {
        this.context = feedFragment;
    }

    public abstract void bindView(BaseVideoViewHolder holder);

    public abstract void attachView(BaseVideoViewHolder holder);

    public abstract void detachView(BaseVideoViewHolder holder);

    public abstract void onEvent(String eventKey, Object event);

    public void setFlag(boolean fg) {

    }

    private void resetState() {
        positions.clear();
        flag = false;
    }

    /**
     * Returns the live map rather than a copy, so a later reset() also empties what the caller
     * holds.
     */
    public Map<String, Pair<Integer, Integer>> getPositions() {
        return positions;
    }

    public void recordPlayState(String key, int index, int pos) {
        positions.put(key, new Pair<>(index, pos));
    }

    public void reset() {
        resetState();
    }

    public abstract void onStart();

    public abstract void onStop();

    public abstract boolean isVisible();

    public abstract void onRelease();

    /** A cell leaving the list hands its video holder back: its player is unbound if it holds the video. */
    @Override
    public void detachToPool(BaseFeedCard holder) {
        // Cards that are not video holders are ignored. Video holders go to the subclass's
        // bindView.
        if (holder instanceof BaseVideoViewHolder) {
            bindView((BaseVideoViewHolder) holder);
        }
    }
}
