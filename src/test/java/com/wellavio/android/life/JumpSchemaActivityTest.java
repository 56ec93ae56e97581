package com.wellavio.android.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A VIEW intent on life1389://detail goes to the detail screen (the launcher when no screen opened) and the jump screen closes. */
@RunWith(RobolectricTestRunner.class)
public class JumpSchemaActivityTest {

    @Test
    public void viewIntentOpensDetail() throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("life1389://detail?item_id=1001&item_type=1"));
        JumpSchemaActivity activity = Robolectric.buildActivity(JumpSchemaActivity.class, view).setup().destroy().get();
        assertTrue(activity.isFinishing());
        boolean detail;
        try {
            Class.forName("com.wellavio.android.module.detail.service.GoDetailService");
            detail = true;
        } catch (ClassNotFoundException e) {
            detail = false;
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        String target = next.getComponent().getClassName();
        if (detail) {
            assertTrue(target, target.startsWith("com.wellavio.android.module.detail."));
        } else {
            assertEquals(SplashActivity.class.getName(), target);
        }
    }
}
