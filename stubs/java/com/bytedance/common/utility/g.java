/* Stand-in for the internal utility library com.bytedance.common.utility (not served): only the members this app calls. */
package com.bytedance.common.utility;

import java.util.Collection;
import java.util.Map;

/** Collection helpers. */
public final class g {
    private g() {
    }

    /** True when the collection is null or empty. */
    public static boolean a(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /** True when the map is null or empty. */
    public static boolean a(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
