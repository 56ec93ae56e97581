/* Stand-in for the internal A/B-test client (not served): only the members this app calls. Plain stand-in: no experiments. */
package com.bytedance.dataplatform;

public final class b_2 {
    private b_2() {
    }

    /** Would refresh the experiment settings; nothing to fetch here. */
    public static void a() {
    }
}
