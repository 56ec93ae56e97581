/*
 * Fixed set of three constants for a thumbnail's relative position.
 */
package com.wellavio.android.common.widget.touchtileimageview;

public enum ThumbnailRelativePositionType {
    NONE,
    CENTER,
    TOP;
}
