/* Stand-in for the internal HTTP client com.ss.android.socialbase.basenetwork (not served): only the members this app calls. */
package com.ss.android.socialbase.basenetwork.c;

/** A provider the host depend hands to the client (its implementation is the library's own). */
public interface b_2 {
}
