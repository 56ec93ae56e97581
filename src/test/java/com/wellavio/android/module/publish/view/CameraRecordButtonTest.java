/*
 * Drives a CameraRecordButton inside a Robolectric activity the way the record screen does,
 * counting how often the recording listener's onAnimationEnd fires. The main looper's clock is
 * advanced with idleFor so the timed ring can run to its end or be cut short by reset, and the
 * count is checked after each step.
 */
package com.wellavio.android.module.publish.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The record button as CameraRecordActivity drives it: its listener hears a recording's end once. */
@RunWith(RobolectricTestRunner.class)
public class CameraRecordButtonTest {
    @Test
    public void aResetDuringTheMorphEndsNothingAndTheNextRecordingEndsOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CameraRecordButton button = new CameraRecordButton(activity, Robolectric.buildAttributeSet().build());
        // A one-element array lets the anonymous listener raise a count that the test method can
        // still read.
        int[] ends = {0};
        Animator.AnimatorListener listener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ends[0]++;
            }
        };
        // With a 1000 ms maximum, idling 2 seconds lets a full recording finish, while 500 ms
        // stops it half way.
        button.setMaxDuration(1000L);
        button.startRecording(listener);
        // Resetting before the clock moves at all must leave the listener silent, even once the
        // whole duration has passed.
        button.reset();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, ends[0]);

        // Stopped while the ring runs (the activity's stop resets the button), then recorded to the end.
        button.startRecording(listener);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // A reset halfway through counts as an end, taking the count from 0 to 1.
        button.reset();
        assertEquals(1, ends[0]);
        button.startRecording(listener);
        // A full run started after that reset reaches its end on its own, so the count must be
        // exactly 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2, ends[0]);
    }
}
