/* Stand-in for the internal utility library com.bytedance.common.utility (not served): only the members this app calls. */
package com.bytedance.common.utility;

/** Screen size, dp conversions and toasts: those of DeviceUtils. */
public final class UIUtils extends DeviceUtils {
    private UIUtils() {
    }
}
