/*
 * Two public mutable flags, enabled and paused, both starting false.
 */
package com.ss.android.vesdk;

public class StateFlags {
    public boolean enabled = false;
    public boolean paused = false;
}
