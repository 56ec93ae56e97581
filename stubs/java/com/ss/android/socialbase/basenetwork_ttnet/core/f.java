/* Stand-in for the internal network library (TTNet adapter, not served): only the members this app calls. */
package com.ss.android.socialbase.basenetwork_ttnet.core;

/**
 * The client factory the app registers at start (c_2.a().a(factory, depend)). Requests are carried
 * out by NetworkRequest's built-in HTTP client, so the factory adds nothing of its own.
 */
public class f {
}
