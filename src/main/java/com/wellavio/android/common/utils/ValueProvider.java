/*
 * Abstract source of one int value that subclasses supply.
 */
package com.wellavio.android.common.utils;

public abstract class ValueProvider {
    public abstract int getValue();
}
