/* Stand-in for the VE SDK (video recorder/editor, not served): plain, lets the code run; only the members this app calls. */
package com.ss.android.vesdk;

/** Editor event listener: (type, value, arg1, arg2); 4098 play end, 4101 looped, 4103 compile done, 4105 progress. */
public interface d {
    void a(int type, int value, float arg1, String arg2);
}
