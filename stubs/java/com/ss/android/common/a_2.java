/* Stand-in for the internal app-info interface com.ss.android.common.a_2 (not served): only the
 * members this app calls. c() is the Application, f() a Context to use for the network layer. */
package com.ss.android.common;

import android.app.Application;
import android.content.Context;

public interface a_2 {
    Application c();

    Context f();
}
