package com.wellavio.android.common.utils;

/**
 * A holder of one int value; two holders of the same class and value are equal, so a holder can
 * key a map.
 */
public abstract class IntHolder {
    public abstract int getValue();

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((IntHolder) o).getValue() == getValue();
    }

    @Override
    public int hashCode() {
        return getValue();
    }
}
