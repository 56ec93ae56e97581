/*
 * Two mutable static string slots that any code can read or overwrite.
 */
package com.wellavio.android.module.login.constants;

public class LoginConstants {
    public static String userKey;
    public static String mobileKey;
}
