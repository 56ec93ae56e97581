/* Stand-in for the VE SDK (video recorder/editor, not served): plain, lets the code run; only the members this app calls. */
package com.ss.android.vesdk;

public class VEVideoEncodeSettings {
    int fps = 30;
    boolean hardware;

    public static VEVideoEncodeSettings a_2() {
        return new VEVideoEncodeSettings();
    }

    public static class Builder {
        private final VEVideoEncodeSettings settings = new VEVideoEncodeSettings();

        public Builder a(int fps) {
            settings.fps = fps;
            return this;
        }

        public Builder a(boolean hardware) {
            settings.hardware = hardware;
            return this;
        }

        public VEVideoEncodeSettings build() {
            return settings;
        }
    }
}
