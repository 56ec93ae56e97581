/*
 * Holds the engine and player version strings as plain fields with no checks; both stay null until
 * set.
 */
package com.wellavio.android.model.data.videoplay.videolog;

public class VideoVersionInfo {
    private String engineVersion;
    private String playerVersion;

    public String getEngineVersion() {
        return engineVersion;
    }

    public void setEngineVersion(String engineVersion) {
        this.engineVersion = engineVersion;
    }

    public String getPlayerVersion() {
        return playerVersion;
    }

    public void setPlayerVersion(String playerVersion) {
        this.playerVersion = playerVersion;
    }
}
