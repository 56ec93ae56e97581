/*
 * Holder for a name, a path and texture and transform float arrays, each returned through its
 * getter as the stored array reference, so callers share it.
 */
package com.ss.android.vesdk;

public final class ParamHolder {
    private String name;
    private String path;
    private float[] textureMatrix;
    private float[] transformMatrix;

    public String getName() {
        return this.name;
    }

    public String getPath() {
        return this.path;
    }

    public float[] getTextureMatrix() {
        return this.textureMatrix;
    }

    public float[] getTransformMatrix() {
        return this.transformMatrix;
    }
}
