package com.wellavio.android.module.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ss.android.common.applog.AppLog;
import com.ss.android.socialbase.basenetwork.ServerAddress;
import com.wellavio.android.common.AppContext;
import com.wellavio.android.model.thrift.favorite.BizCollection;
import com.wellavio.android.model.thrift.pack_topic.Topic;
import com.wellavio.android.model.thrift.pack_user.User;
import com.wellavio.android.module.person.favorite.FavoriteHelper;
import com.wellavio.android.module.person.follow.FollowHelper;
import com.wellavio.android.module.person.topic.TopicHelper;
import com.wellavio.android.module.person.user.UserHelper;
import com.wellavio.android.tcache.callback.Callback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import lifeserver.LifeServer;

/** The person helpers as PersonService.init builds them, against the server stand-in, signed in as user 1. */
@RunWith(RobolectricTestRunner.class)
public class PersonHelpersTest {
    private Application app;

    @Before
    public void signIn() throws Exception {
        int port = LifeServer.start(0);
        String base = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port;
        System.setProperty(ServerAddress.PROPERTY, base);
        app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        // As the sign-in records it: the user id and the session key (sent as the sessionid cookie).
        AppLog.setUserId(1);
        AppLog.setSessionKey(LifeServer.store().signIn(1));
    }

    @After
    public void stop() {
        AppLog.setSessionKey("");
        AppLog.setUserId(0);
        System.clearProperty(ServerAddress.PROPERTY);
        LifeServer.stop();
    }

    /** Waits for one callback; the value, or null after log(). */
    static final class Result<T> extends Callback<T> {
        final CountDownLatch done = new CountDownLatch(1);
        T value;
        int code;

        @Override
        public void onSuccess(T data, Object... args) {
            value = data;
            done.countDown();
        }

        @Override
        public void onFail(int code, String message, Object... args) {
            this.code = code;
            done.countDown();
        }

        T await() throws InterruptedException {
            assertTrue(done.await(10, TimeUnit.SECONDS));
            return value;
        }
    }

    private static List<String> ids(Collection<User> users) {
        List<String> ids = new ArrayList<>();
        for (User u : users) ids.add(u.id);
        return ids;
    }

    @Test
    public void profilesOfMeAndOthersComeFromTheServer() throws Exception {
        UserHelper users = new UserHelper(app);
        Result<User> me = new Result<>();
        users.getUserInfo(1, me);
        assertEquals("小林", me.await().screen_name);
        assertEquals(2, me.value.followers_count);
        Result<User> other = new Result<>();
        users.getUserInfo(2, other);
        assertEquals("阿青", other.await().screen_name);
        assertTrue(other.value.is_following);
    }

    @Test
    public void followingsAndFansListTheRelations() throws Exception {
        FollowHelper follows = new FollowHelper(app, new UserHelper(app));
        Result<Collection<User>> followings = new Result<>();
        follows.getFollowings(0, 1, false, followings);
        assertEquals(List.of("2"), ids(followings.await()));
        Result<Collection<User>> fans = new Result<>();
        follows.getFollowings(0, 1, true, fans);
        assertEquals(List.of("2", "3"), ids(fans.await()));
    }

    @Test
    public void subscribedTopicsAndFavouritesAreListed() throws Exception {
        TopicHelper topics = new TopicHelper(app, new FollowHelper(app, new UserHelper(app)));
        Result<Collection<Topic>> mine = new Result<>();
        topics.getUserTopics(0, 1, mine);
        assertEquals(202L, mine.await().iterator().next().id);
        Result<Collection<BizCollection>> favourites = new Result<>();
        new FavoriteHelper(app).getFavorites(0, 2, 1, favourites);
        assertEquals("1003", favourites.await().iterator().next().biz_id);
    }

    @Test
    public void editedNameIsSavedAndAnEmptyNameRefused() throws Exception {
        AppLog.setUserId(3);
        AppLog.setSessionKey(LifeServer.store().signIn(3));
        UserHelper users = new UserHelper(app);
        Map<String, String> fields = new HashMap<>();
        fields.put("name", "木木2");
        Result<User> saved = new Result<>();
        users.saveUserInfo(saved, fields);
        assertEquals("木木2", saved.await().screen_name);
        fields.put("name", "");
        Result<User> refused = new Result<>();
        users.saveUserInfo(refused, fields);
        assertNull(refused.await());
        Result<User> again = new Result<>();
        users.getUserInfo(3, again);
        assertEquals("木木2", again.await().screen_name);
    }
}
