/* Stand-in for the VE SDK (video recorder/editor, not served): plain, lets the code run; only the members this app calls. */
package com.ss.android.vesdk;

public class VECameraSettings {
    public enum CAMERA_FACING_ID { FACING_BACK, FACING_FRONT }

    public enum CAMERA_TYPE { TYPE1, TYPE2 }

    CAMERA_FACING_ID facing = CAMERA_FACING_ID.FACING_BACK;
    CAMERA_TYPE type = CAMERA_TYPE.TYPE1;

    public CAMERA_FACING_ID getFacing() {
        return facing;
    }

    public static class Builder {
        private final VECameraSettings settings = new VECameraSettings();

        public Builder a(CAMERA_FACING_ID facing) {
            settings.facing = facing;
            return this;
        }

        public Builder a(CAMERA_TYPE type) {
            settings.type = type;
            return this;
        }

        public VECameraSettings build() {
            return settings;
        }
    }
}
