/* Stand-in for the VE SDK (video recorder/editor, not served): plain, lets the code run; only the members this app calls. */
package com.ss.android.vesdk;

public class VEAudioEncodeSettings {
}
