/* Stand-in for the internal network library (TTNet adapter, not served): only the members this app calls. */
package com.ss.android.socialbase.basenetwork_ttnet_lib;

/** The library's default provider for basenetwork.c.b_2. */
public class a_2 implements com.ss.android.socialbase.basenetwork.c.b_2 {
}
