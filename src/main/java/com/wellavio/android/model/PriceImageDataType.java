/*
 * Holds type codes 0, 1 and 2; the private constructor leaves INSTANCE as the sole object.
 */
package com.wellavio.android.model;

public final class PriceImageDataType {
    public static final PriceImageDataType INSTANCE = new PriceImageDataType();
    public static final long QRCode = 2;
    public static final long Reserved = 0;
    public static final long Tip = 1;

    private PriceImageDataType() {}
}
