/*
 * An empty event type with no fields; only its type carries meaning.
 */
package com.wellavio.android.model.event;

public final class RefreshCommunityFeedEvent {
}
