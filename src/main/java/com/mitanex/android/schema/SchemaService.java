/*
 * Enum singleton handing a schema URL, with activity and check-only flag, to SchemaHandler and
 * returning its Integer.
 */
package com.mitanex.android.schema;

import android.app.Activity;

public enum SchemaService {
    INSTANCE;

    public static final String TAG = "SchemaService";

    public Integer handleSchema(Activity act, String url, boolean justForCheckValid) {
        b.a.a_2.a(TAG).c(url);
        return SchemaHandler.Companion.handleSchema(act, url, justForCheckValid);
    }
}
