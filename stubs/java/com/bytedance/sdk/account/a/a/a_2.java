/* Stand-in for the ByteDance account SDK (not served): only the members this app calls. */
package com.bytedance.sdk.account.a.a;

/** Callback of an account SDK call: a(response) once the call ends. */
public abstract class a_2<T> {
    public abstract void a(T response);
}
