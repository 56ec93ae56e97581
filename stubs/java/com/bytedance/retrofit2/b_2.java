/* Stand-in for the internal retrofit fork com.bytedance.retrofit2 (not served): only the members this app calls. */
package com.bytedance.retrofit2;

/** A call. */
public interface b_2<T> {
    /** Runs the call and returns its response. */
    s<T> a() throws Exception;
}
