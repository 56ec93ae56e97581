/*
 * Holds four display settings for a video surface: cover view, rounded corners with a radius, and
 * a blurred cover. Outside this package it can only be created through the nested Builder, because
 * the constructor is package-private. build copies whatever was set on the builder, so untouched
 * settings come out as false and 0. buildDefault ignores the builder's fields and returns cover
 * and blur on, corners off and radius 0.
 */
package com.wellavio.android.module;

public class SurfaceViewOption {

    /**
     * These two fields are package-visible, unlike the other two, so code in this package can set
     * them after construction.
     */
    boolean mEnableCoverView;
    boolean mEnableRoundCorner;
    private int mRadius;
    private boolean mEnableBlurCover;

    SurfaceViewOption() {

    }

    public boolean isEnableCoverView() {
        return mEnableCoverView;
    }

    public boolean isEnableRoundCorner() {
        return mEnableRoundCorner;
    }

    public int getRadius() {
        return mRadius;
    }

    public boolean isEnableBlurCover() {
        return mEnableBlurCover;
    }

    public static class Builder {

        private boolean mEnableCoverView;
        private boolean mEnableRoundCorner;
        private int mRadius;
        private boolean mEnableBlurCover;

        public SurfaceViewOption build() {
            SurfaceViewOption option = new SurfaceViewOption();
            option.mEnableCoverView = this.mEnableCoverView;
            option.mEnableRoundCorner = this.mEnableRoundCorner;
            option.mRadius = this.mRadius;
            option.mEnableBlurCover = this.mEnableBlurCover;
            return option;
        }

        public SurfaceViewOption buildDefault() {
            SurfaceViewOption option = new SurfaceViewOption();
            option.mEnableCoverView = true;
            option.mEnableRoundCorner = false;
            option.mRadius = 0;
            option.mEnableBlurCover = true;
            return option;
        }

        public Builder enableCoverView(boolean enable) {
            this.mEnableCoverView = enable;
            return this;
        }

        public Builder enableRoundCorner(boolean enable) {
            this.mEnableRoundCorner = enable;
            return this;
        }

        public Builder setRoundRadius(int radius) {
            this.mRadius = radius;
            return this;
        }

        public Builder enableBlurCover(boolean enable) {
            this.mEnableBlurCover = enable;
            return this;
        }
    }
}
