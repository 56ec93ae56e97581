/* Stand-in for the internal utility library com.bytedance.common.utility (not served): only the members this app calls. */
package com.bytedance.common.utility.collection;

import java.util.Collection;

/** Collection helpers (the long name of b_2). */
public final class CollectionUtils {
    private CollectionUtils() {
    }

    /** True when the collection is null or empty. */
    public static boolean isEmpty(Collection<?> collection) {
        return b_2.a(collection);
    }
}
