/* Stand-in for the VE SDK (video recorder/editor, not served): plain, lets the code run; only the members this app calls. */
package com.ss.android.vesdk;

import java.nio.ByteBuffer;

/** One extracted frame: ARGB_8888 pixels, width, height, row stride. Returns whether to go on. */
public interface VEFrameAvailableListener {
    boolean a(ByteBuffer buffer, int width, int height, int stride);
}
