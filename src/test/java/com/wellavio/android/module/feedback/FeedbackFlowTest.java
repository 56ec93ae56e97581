package com.wellavio.android.module.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.ss.android.socialbase.basenetwork.NetworkRequest;
import com.ss.android.socialbase.basenetwork.ServerAddress;
import com.ss.android.socialbase.mediamanager.MediaModel;
import com.wellavio.android.auto.FeedbackService_Proxy;
import com.wellavio.android.module.feedback.feedback.FeedbackActivity;
import com.wellavio.android.module.chooser.ChooserService;
import com.wellavio.android.module.feedback.feedbacklist.FeedbackListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.util.Collections;

import org.json.JSONObject;

import lifeserver.LifeServer;

/** Sending feedback and reading it back in the list, opened as the settings screen opens them. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackFlowTest {

    @Before
    public void start() throws Exception {
        int port = LifeServer.start(0);
        System.setProperty(ServerAddress.PROPERTY, "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port);
    }

    @After
    public void stop() {
        System.clearProperty(ServerAddress.PROPERTY);
        LifeServer.stop();
    }

    private static void idle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void sentFeedbackIsListedAndEmptyIsRefused() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FeedbackService_Proxy.INSTANCE.openFeedBack(host, 1);
        Intent write = shadowOf(host).getNextStartedActivity();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, write).setup().get();
        TextView send = feedback.findViewById(R.id.btn_feedback);
        assertFalse(send.isEnabled());
        String text = "频道太少了，希望多加几个美食频道";
        ((EditText) feedback.findViewById(R.id.et_content)).setText(text);
        assertTrue(send.isEnabled());
        send.performClick();
        idle(2000);
        assertTrue(feedback.isFinishing());

        FeedbackService_Proxy.INSTANCE.openFeedBackList(host, 1);
        Intent list = shadowOf(host).getNextStartedActivity();
        FeedbackListActivity screen = Robolectric.buildActivity(FeedbackListActivity.class, list).setup().get();
        idle(2000);
        RecyclerView rows = screen.findViewById(R.id.recycler_view);
        RecyclerView.Adapter adapter = rows.getAdapter();
        assertEquals(2, adapter.getItemCount());
        RecyclerView.ViewHolder row = adapter.createViewHolder(rows, adapter.getItemViewType(1));
        adapter.bindViewHolder(row, 1);
        assertEquals(text, ((TextView) row.itemView.findViewById(R.id.feedback_item_text)).getText().toString());
    }

    @Test
    public void imagePickedInTheChooserIsUploadedWithTheFeedback() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FeedbackService_Proxy.INSTANCE.openFeedBack(host, 1);
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        idle(100);
        feedback.findViewById(R.id.fl_upload_image).performClick();
        File shot = new File(feedback.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        MediaModel picked = new MediaModel(1);
        picked.setFilePath(shot.getAbsolutePath());
        ChooserService.INSTANCE.getChooserCallback().onMediaSelected(null, Collections.singletonList(picked));
        ((EditText) feedback.findViewById(R.id.et_content)).setText("截图里的按钮点不动了");
        feedback.findViewById(R.id.btn_feedback).performClick();
        idle(2000);
        assertTrue(feedback.isFinishing());
        JSONObject sent = new JSONObject(NetworkRequest.create("https://feedback.example/feedback/2/list/").execute())
                .getJSONArray("data").getJSONObject(0);
        String image = sent.getString("image_url");
        assertTrue(image, image.contains("/static/feedback"));
        assertEquals(4, NetworkRequest.create(image).execute().length());
    }
}
