package com.wellavio.android.life;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A VIEW intent on life1389://detail goes to the detail screen and the jump screen closes. */
@RunWith(RobolectricTestRunner.class)
public class JumpSchemaActivityTest {

    @Test
    public void viewIntentOpensDetail() throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("life1389://detail?item_id=1001&item_type=1"));
        JumpSchemaActivity activity = Robolectric.buildActivity(JumpSchemaActivity.class, view).setup().destroy().get();
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        String target = next.getComponent().getClassName();
        assertTrue(target, target.startsWith("com.wellavio.android.module.detail."));
    }
}
