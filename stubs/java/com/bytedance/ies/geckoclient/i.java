/* Stand-in for the internal offline-package client's listener (not served): only the members this app calls. */
package com.bytedance.ies.geckoclient;

/** Listener for the offline-package server check: a() on success, a(e) on failure. */
public abstract class i {
    public void a() {
    }

    public void a(Exception e) {
    }
}
