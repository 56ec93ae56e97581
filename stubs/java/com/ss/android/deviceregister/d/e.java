/* Stand-in for the internal device register library (not served): only the members this app calls. */
package com.ss.android.deviceregister.d;

import java.lang.reflect.Method;

/** Reads system properties (android.os.SystemProperties, else the JVM's); "" when unset. */
public class e {
    public String a(String key) {
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method get = cls.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, System.getProperty(key, ""));
        } catch (Throwable t) {
            return System.getProperty(key, "");
        }
    }
}
