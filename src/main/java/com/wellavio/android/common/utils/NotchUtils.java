/*
 * Detects a display cutout by asking three vendor-specific sources. Each check is guarded by a
 * lowercased Build.BRAND comparison, so other devices get false without any reflection. One check
 * reads a PackageManager system feature; the other two call hidden platform classes by reflection
 * and treat any failure as no notch.
 */
package com.wellavio.android.common.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;

public class NotchUtils {
    public static boolean hasNotch(Context ctx) {
        // The checks run in this order and stop at the first true.
        return isOppoNotch(ctx) || isVivoNotch() || isHuaweiNotch(ctx);
    }

    private static boolean isVivoNotch() {
        if (!TextUtils.equals("vivo", Build.BRAND.toLowerCase())) {
            return false;
        }
        boolean ret = false;
        try {
            Class FtFeature = Class.forName("android.util.FtFeature");
            Method get = FtFeature.getDeclaredMethod("isFeatureSupport", int.class);
            // The target method is static, so the Class object passed as receiver is ignored. A
            // missing class or method lands in the catch and leaves ret false.
            ret = (boolean) get.invoke(FtFeature, 0x00000020);
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    private static boolean isOppoNotch(Context ctx) {
        if (!TextUtils.equals("oppo", Build.BRAND.toLowerCase())) {
            return false;
        }
        return ctx.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    public static boolean isHuaweiNotch(Context context) {
        String BRAND = android.os.Build.BRAND.toLowerCase();
        // Both brand strings share the same reflective check.
        if (TextUtils.equals("huawei", BRAND) || TextUtils.equals("honor", BRAND)) {
            try {
                ClassLoader cl = context.getClassLoader();
                Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
                Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
                // The reflective result is unboxed here; a null return would throw, be caught
                // below and give false.
                return (boolean) get.invoke(HwNotchSizeUtil);
            } catch (ClassNotFoundException e) {
                Log.e("test", "hasNotchInScreen ClassNotFoundException");
            } catch (NoSuchMethodException e) {
                Log.e("test", "hasNotchInScreen NoSuchMethodException");
            } catch (Exception e) {
                Log.e("test", "hasNotchInScreen Exception");
            } catch (Throwable e) {
                // errors are ignored, the device is treated as having no notch
            }
        }
        return false;
    }
}
