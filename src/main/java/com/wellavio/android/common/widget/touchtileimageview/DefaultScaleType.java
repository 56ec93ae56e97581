/*
 * Fixed set of three default scale-mode constants, carrying no behaviour.
 */
package com.wellavio.android.common.widget.touchtileimageview;

public enum DefaultScaleType {
    AUTO,
    FIT_CENTER,
    FIT_WIDTH_TOP;
}
