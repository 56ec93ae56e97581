/*
 * A singleton that turns feed item changes into FeedListManager.notifyItemChanged calls and opens
 * feed screens. Each notify method passes a change code plus a one-element Object array holding an
 * id or count. The code is either the caller's state or a fixed value for delete and
 * cancel-collection. newInstance hands fragment creation to FeedServiceFactory. The two start
 * methods build explicit intents; RecommendActivity reads its wrapper extra back in onCreate.
 */
package com.wellavio.android.feed.service;

import android.content.Context;
import android.content.Intent;

import com.wellavio.android.common.ui.BaseCallbackFragment;
import com.wellavio.android.feed.view.CommunityRankActivity;
import com.wellavio.android.feed.view.RecommendActivity;
import com.wellavio.android.life.basefeed.data.FeedListManager;
import com.wellavio.android.moblog.LogDataWrapper;

public enum FeedDelegateService {
    INSTANCE;

    public void notifyItemChanged(long favorCount, int favourState) {
        // The caller's state doubles as the change code. The count is boxed as a Long so it fits
        // the Object array.
        FeedListManager.INSTANCE.notifyItemChanged(favourState, new Object[]{Long.valueOf(favorCount)});
    }

    public void notifyFollowChanged(long entityId, int state) {
        FeedListManager.INSTANCE.notifyItemChanged(state, new Object[]{Long.valueOf(entityId)});
    }

    public void notifyFavourChanged(String entityId, int state) {
        // A String id is passed as it is, unlike the boxed long ids in the other methods.
        FeedListManager.INSTANCE.notifyItemChanged(state, new Object[]{entityId});
    }

    public void deleteFeedItem(long passId) {
        // Uses a fixed change code instead of a caller-supplied state; cancelCollectionItem does
        // the same with its own code.
        FeedListManager.INSTANCE.notifyItemChanged(7, new Object[]{Long.valueOf(passId)});
    }
    public void cancelCollectionItem(long passId) {
        FeedListManager.INSTANCE.notifyItemChanged(13, new Object[]{Long.valueOf(passId)});
    }

    public BaseCallbackFragment newInstance(int mode) {
        return FeedServiceFactory.createFeed(mode);
    }

    public void startRecommendActivity(Context context,
            LogDataWrapper wrapper) {
        Intent intent = new Intent(context, RecommendActivity.class);
        // Stored under intent_mob_constant, the same key RecommendActivity reads in onCreate.
        intent.putExtra("intent_mob_constant", wrapper);
        context.startActivity(intent);
    }

    public void showCommunityRank(Context context,
            String userName, String userAvatar, int rank) {
        Intent intent = new Intent(context, CommunityRankActivity.class);
        intent.putExtra("key_user_name", userName);
        intent.putExtra("key_user_avatar", userAvatar);
        intent.putExtra("key_rank", rank);
        context.startActivity(intent);
    }
}
