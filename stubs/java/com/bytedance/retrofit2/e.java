/* Stand-in for the internal retrofit fork com.bytedance.retrofit2 (not served): only the members this app calls. */
package com.bytedance.retrofit2;

/** Callback of an asynchronous call: a(call, response) on a response, a(call, throwable) on failure. */
public interface e<T> {
    void a(b_2<T> call, s<T> response);

    void a(b_2<T> call, Throwable throwable);
}
