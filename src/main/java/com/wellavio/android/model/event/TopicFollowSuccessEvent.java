/*
 * An event that carries one flag, set by the constructor and overriding its default of true.
 */
package com.wellavio.android.model.event;

public class TopicFollowSuccessEvent {
    public boolean isFollowEvent = true;

    public TopicFollowSuccessEvent(boolean isFollowEvent) {
        this.isFollowEvent = isFollowEvent;
    }
}
