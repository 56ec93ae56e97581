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

    private static boolean built(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    @Test
    public void detailLinkReachesDetailServiceAndUnknownLinksAreRefused() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SchemaService_Proxy schema = SchemaService_Proxy.INSTANCE;

        // The proxy reaches GoDetailService when the detail module is built; without it the call fails (4).
        boolean detail = built("com.wellavio.android.module.detail.service.GoDetailService");
        assertEquals(detail ? 0 : 4, (int) schema.handleSchema(host, "life1389://detail?item_id=1001&item_type=1", false));
        assertEquals(3, (int) schema.handleSchema(host, "life1389://detail?item_id=0&item_type=1", false));

        assertEquals(2, (int) schema.handleSchema(host, "life1389://no_such_page?id=1", false));
        assertEquals(1, (int) schema.handleSchema(host, "ftp://example/file", false));
        // goods_detail without goods_type opens nothing, yet counts as handled once the goods service is built.
        assertEquals(built("com.mitanex.android.extengoods.service.ExtenGoodService") ? 0 : 4,
                (int) schema.handleSchema(host, "life1389://goods_detail?goods_id=5", false));
    }
}
