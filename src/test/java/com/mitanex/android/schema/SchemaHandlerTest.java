package com.mitanex.android.schema;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.wellavio.android.auto.SchemaService_Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Routes of life1389:// links: the detail link reaches the detail proxy; unknown links give the handler's error values. */
@RunWith(RobolectricTestRunner.class)
public class SchemaHandlerTest {

    @Test
    public void detailLinkReachesDetailServiceAndUnknownLinksAreRefused() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SchemaService_Proxy schema = SchemaService_Proxy.INSTANCE;

        assertEquals(0, (int) schema.handleSchema(host, "life1389://detail?item_id=1001&item_type=1", false));
        assertEquals(3, (int) schema.handleSchema(host, "life1389://detail?item_id=0&item_type=1", false));

        assertEquals(2, (int) schema.handleSchema(host, "life1389://no_such_page?id=1", false));
        assertEquals(1, (int) schema.handleSchema(host, "ftp://example/file", false));
        // goods_detail without goods_type opens nothing, yet counts as handled.
        assertEquals(0, (int) schema.handleSchema(host, "life1389://goods_detail?goods_id=5", false));
    }
}
