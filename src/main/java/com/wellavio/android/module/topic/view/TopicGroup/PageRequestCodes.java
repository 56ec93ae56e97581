/*
 * Holds four fixed int codes as public constants, and each also has a static getter that returns
 * the same value, so callers can use either form.
 */
package com.wellavio.android.module.topic.view.TopicGroup;

public final class PageRequestCodes {
    public static final int firstCode = 291;
    public static final int secondCode = 1110;
    public static final int thirdCode = 1929;
    public static final int fourthCode = 2748;

    public static final int getFirstCode() {
        return firstCode;
    }

    public static final int getSecondCode() {
        return secondCode;
    }

    public static final int getThirdCode() {
        return thirdCode;
    }

    public static final int getFourthCode() {
        return fourthCode;
    }
}
