package com.wellavio.android.common.ui.ticker;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Count text that rolls to a new value: the new text slides in vertically, up when a digit grows
 * and down when it shrinks, and a change outside the character lists is shown at once.
 */
public class TickerView extends TextView {

    private static final long ANIMATION_DURATION = 200L;

    private String[] characterLists = {TickerCharacterLists.defaultCharacterList()};

    public TickerView(Context context) {
        super(context);
    }

    public TickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCharacterLists(String... characterLists) {
        this.characterLists = characterLists;
    }

    public void setText(String text, boolean animate) {
        String oldText = getText() == null ? "" : getText().toString();
        String newText = text == null ? "" : text;
        int direction = compare(oldText, newText);
        setText(newText);
        if (animate && direction != 0 && getHeight() > 0) {
            animate().cancel();
            // Larger values come in from below, smaller ones from above.
            setTranslationY(direction * getHeight() / 2f);
            setAlpha(0f);
            animate().translationY(0f).alpha(1f).setDuration(ANIMATION_DURATION).start();
        }
    }

    /**
     * 1 when the first differing character moves up its list, -1 when it moves down, 0 when the
     * texts are equal or the change is not covered by the lists.
     */
    private int compare(String oldText, String newText) {
        if (TextUtils.equals(oldText, newText)) {
            return 0;
        }
        if (oldText.length() != newText.length()) {
            return rollable(newText) && rollable(oldText) ? (newText.length() > oldText.length() ? 1 : -1) : 0;
        }
        for (int i = 0; i < newText.length(); i++) {
            char from = oldText.charAt(i);
            char to = newText.charAt(i);
            if (from != to) {
                for (String list : characterLists) {
                    int fromIndex = list.indexOf(from);
                    int toIndex = list.indexOf(to);
                    if (fromIndex >= 0 && toIndex >= 0) {
                        return toIndex > fromIndex ? 1 : -1;
                    }
                }
                return 0;
            }
        }
        return 0;
    }

    private boolean rollable(String text) {
        for (String list : characterLists) {
            for (int i = 0; i < text.length(); i++) {
                if (list.indexOf(text.charAt(i)) >= 0) {
                    return true;
                }
            }
        }
        return false;
    }
}
