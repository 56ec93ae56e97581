package com.wellavio.android.feed.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.ss.android.socialbase.basenetwork.ServerAddress;
import com.wellavio.android.auto.FeedDelegateService_Proxy;
import com.wellavio.android.feed.R;
import com.wellavio.android.life.basefeed.data.FeedListManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.time.Duration;

import lifeserver.LifeServer;

/** The feed's own screens as the app opens them through FeedDelegateService_Proxy: recommended users and the rank card. */
@RunWith(RobolectricTestRunner.class)
public class FeedScreensTest {

    @Test
    public void recommendActivityListsTheStandInsAuthorsWithTheirPosts() throws Exception {
        int port = LifeServer.start(0);
        System.setProperty(ServerAddress.PROPERTY, "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port);
        try {
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            FeedDelegateService_Proxy.INSTANCE.startRecommendActivity(host, null);
            Intent started = shadowOf(host).getNextStartedActivity();
            RecommendActivity page = Robolectric.buildActivity(RecommendActivity.class, started).setup().get();
            FeedChannelFragment list = (FeedChannelFragment) page.getSupportFragmentManager().findFragmentById(R.id.container);
            long end = System.currentTimeMillis() + 5000;
            while (list.getFeedAdapter().getItemList().size() < 3 && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(20);
            }
            // Three seeded authors, one card each (nobody is signed in, so nobody is left out).
            assertEquals(3, list.getFeedAdapter().getItemList().size());
            FeedListManager.INSTANCE.clearListCache(list.getListKey(), false); // the list's cards stay cached otherwise
        } finally {
            System.clearProperty(ServerAddress.PROPERTY);
            LifeServer.stop();
        }
    }

    @Test
    public void rankCardShowsTheUsersNameAndFourDigitRank() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FeedDelegateService_Proxy.INSTANCE.showCommunityRank(host, "Ann", "", 7);
        Intent started = shadowOf(host).getNextStartedActivity();
        CommunityRankActivity card = Robolectric.buildActivity(CommunityRankActivity.class, started).setup().get();
        assertEquals("Ann", ((TextView) card.findViewById(R.id.name)).getText().toString());
        String rank = ((TextView) card.findViewById(R.id.rank)).getText().toString();
        assertTrue(rank, rank.contains("0007"));
    }
}
