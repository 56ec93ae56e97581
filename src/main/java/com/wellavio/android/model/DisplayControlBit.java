/*
 * Holds eleven long flags, each a distinct power of two from 1 to 1024, so they can be OR-ed into
 * one mask.
 */
package com.wellavio.android.model;

public final class DisplayControlBit {
    /**
     * For example, Content | Comments gives 8 + 128 = 136, and 136 & Topic is 0.
     */
    public static final long AuthorInfo = 1;
    public static final long ChosenSign = 512;
    public static final long CommentInput = 256;
    public static final long Comments = 128;
    public static final long Content = 8;
    public static final long DisplayTime = 4;
    public static final DisplayControlBit INSTANCE = new DisplayControlBit();
    public static final long InteractionBar = 16;
    public static final long FavorButton = 1024;
    public static final long Topic = 32;
    public static final long FollowButton = 2;
    public static final long SkuPoiCard = 64;

    private DisplayControlBit() {}
}
