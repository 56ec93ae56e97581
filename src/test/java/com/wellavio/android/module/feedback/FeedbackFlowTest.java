/*
 * Drives the feedback screens end to end under Robolectric, with a test server started before and
 * stopped after each test. Each test opens a screen through FeedbackService_Proxy from a plain
 * host activity, takes the recorded intent from the host's shadow, builds the real activity from
 * it, works its views, and uses waitFor to poll until the screen finishes. What was sent is then
 * read back, either through the list screen's adapter or by a direct NetworkRequest to the server.
 * Each intent must be taken from the host's shadow before the next open call, because
 * getNextStartedActivity removes the intent it returns from the queue.
 */
package com.wellavio.android.module.feedback;

import static com.mitanex.android.TestSupport.waitFor;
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

import com.mitanex.android.TestSupport;
import com.ss.android.socialbase.basenetwork.NetworkRequest;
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
import java.util.Collections;

import org.json.JSONObject;

/** Sending feedback and reading it back in the list, opened as the settings screen opens them. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackFlowTest {

    @Before
    public void start() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void stop() {
        TestSupport.stopServer();
    }

    @Test
    public void sentFeedbackIsListedAndEmptyIsRefused() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The proxy asks the host to start the screen, and the shadow only records that request,
        // so the recorded intent is passed to buildActivity to give the screen the same extras a
        // real launch would.
        FeedbackService_Proxy.INSTANCE.openFeedBack(host, 1);
        Intent write = shadowOf(host).getNextStartedActivity();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, write).setup().get();
        TextView send = feedback.findViewById(R.id.btn_feedback);
        // The send button starts disabled while the content field is empty, and this is the
        // refusal of empty feedback the test checks.
        assertFalse(send.isEnabled());
        String text = "频道太少了，希望多加几个美食频道";
        ((EditText) feedback.findViewById(R.id.et_content)).setText(text);
        assertTrue(send.isEnabled());
        send.performClick();
        // performClick only starts the send, so the test polls until the activity is finishing
        // before it looks at the list.
        waitFor(feedback::isFinishing);

        FeedbackService_Proxy.INSTANCE.openFeedBackList(host, 1);
        Intent list = shadowOf(host).getNextStartedActivity();
        FeedbackListActivity screen = Robolectric.buildActivity(FeedbackListActivity.class, list).setup().get();
        RecyclerView rows = screen.findViewById(R.id.recycler_view);
        // The count stays 0 until the list's answer is in.
        RecyclerView.Adapter adapter = waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0 ? rows.getAdapter() : null);
        assertEquals(2, adapter.getItemCount());
        // No layout pass runs here, so row 1 is created and bound by hand with the view type the
        // adapter reports for it, and the sent text is expected at position 1.
        RecyclerView.ViewHolder row = adapter.createViewHolder(rows, adapter.getItemViewType(1));
        adapter.bindViewHolder(row, 1);
        assertEquals(text, ((TextView) row.itemView.findViewById(R.id.feedback_item_text)).getText().toString());
    }

    @Test
    public void imagePickedInTheChooserIsUploadedWithTheFeedback() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FeedbackService_Proxy.INSTANCE.openFeedBack(host, 1);
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // Runs the tasks posted to the main looper during setup before the upload tile is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        feedback.findViewById(R.id.fl_upload_image).performClick();
        File shot = new File(feedback.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        MediaModel picked = new MediaModel(1);
        picked.setFilePath(shot.getAbsolutePath());
        // Calls the chooser's callback directly with a one-item selection, as if the user had
        // picked the file; the screen is expected to have set this callback when the tile was
        // tapped.
        ChooserService.INSTANCE.getChooserCallback().onMediaSelected(null, Collections.singletonList(picked));
        ((EditText) feedback.findViewById(R.id.et_content)).setText("截图里的按钮点不动了");
        feedback.findViewById(R.id.btn_feedback).performClick();
        waitFor(feedback::isFinishing);
        // Reads the sent feedback straight from the server and takes the first entry of its data
        // array.
        JSONObject sent = new JSONObject(NetworkRequest.create("https://feedback.example/feedback/2/list/").execute())
                .getJSONArray("data").getJSONObject(0);
        String image = sent.getString("image_url");
        assertTrue(image, image.contains("/static/feedback"));
        // execute returns the body as a string, and bytes 1 to 4 are one character each, so a
        // length of 4 means the whole file was served back.
        assertEquals(4, NetworkRequest.create(image).execute().length());
    }
}
