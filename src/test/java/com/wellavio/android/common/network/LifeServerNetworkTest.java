package com.wellavio.android.common.network;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.mitanex.android.TestSupport;
import com.ss.android.socialbase.basenetwork.NetworkRequest;
import com.ss.android.socialbase.basenetwork.utils.NetworkUtils;
import com.wellavio.android.common.AppContext;
import com.wellavio.android.common.utils.ChannelListConfig;
import com.wellavio.android.model.ChannelListResponse;
import com.wellavio.android.model.ListModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LifeServerNetworkTest {

    @Before
    public void startServer() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void stopServer() {
        TestSupport.stopServer();
    }

    /** The guide choice is posted as GuideModel sends it; the channel list the app then fetches is that device's. */
    @Test
    public void channelListFetchedByTheAppIsTheServersAnswerForThisDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        com.ss.android.deviceregister.a.a_2.a(app).edit().putString("device_id", "dev-42").commit();
        NetworkManager.getInstance(AppContext.getAppContext()).init(false, true);

        NetworkRequest.create("https://api.example/life/client/app/post_guide_choice")
                .setMaxLength(50 * 1024)
                .setBody("{\"gender\":0,\"chosed_ids\":[\"107\"]}".getBytes(StandardCharsets.UTF_8))
                .setCompressType(NetworkUtils.CompressType.GZIP)
                .setContentEncoding("gzip")
                .setContentType("application/json; charset=utf-8")
                .execute();

        ChannelListResponse response = ChannelListConfig.INSTANCE.getInstance().fetchChannelList();

        List<String> names = new ArrayList<>();
        for (ListModel channel : response.getChannels()) {
            names.add(channel.getList_name());
        }
        // 推荐, 关注, 社区 and the chosen 美食 (device_id reached the server through the common-parameter hook)
        assertEquals(Arrays.asList("\u63a8\u8350", "\u5173\u6ce8", "\u793e\u533a", "\u7f8e\u98df"), names);
        assertEquals(Integer.valueOf(1), response.getDefault_channel());
    }
}
