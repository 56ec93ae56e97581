/*
 * Static helpers for sharing: checks whether target apps are installed, compares dotted version
 * strings, and fills share text and images from ShareModel fields chosen by name at runtime.
 * formatShareTemplate and fillShareImage both rely on getFieldValue, which reads a declared field
 * by reflection, so the key names in a template or ShareImage must match field names on the
 * model's runtime class. Failures are caught and turned into false, null, an empty string or a
 * default value rather than thrown.
 */
package com.wellavio.android.module.share;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.bytedance.article.common.monitor.report.ErrorReporter;
import com.bytedance.common.utility.StringUtils;
import com.wellavio.android.model.Image;
import com.wellavio.android.model.ShareImage;
import com.wellavio.android.model.ShareModel;
import com.wellavio.android.model.StringTemplate;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import logging.core.Logger2;

public class ShareUtils {

    public static boolean isWechatInstalled(Context context) {
        try {
            // getPackageInfo throws when the package is absent, which the catch turns into false.
            PackageInfo info = context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return info != null;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isWeiboInstalled(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.sina.weibo", 0);
            return packageInfo != null;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * QQ counts as supported at version 4.1 or later; with no QQ version found, an installed TIM
     * package is enough.
     */
    public static boolean isQqSupported(Context context) {
        String qqVersion = getQqPackageVersion(context);

        if(StringUtils.isEmpty(qqVersion)){
            //package name: com.tencent.tim
            String timVersion = getPackageVersion(context, "com.tencent.tim");
            return !TextUtils.isEmpty(timVersion);
        }
        int result = compareVersions(qqVersion, "4.1");
        return result >= 0;
    }

    /**
     * Tries the phone QQ package first and falls back to the HD package only when the first has no
     * version.
     */
    private static String getQqPackageVersion(Context context) {
        String qqVersion = getPackageVersion(context, "com.tencent.mobileqq");
        if (StringUtils.isEmpty(qqVersion)) {
            qqVersion = getPackageVersion(context, "com.tencent.minihd.qq");
        }
        return qqVersion;
    }

    private static String getPackageVersion(Context context, String packageName) {
        if (StringUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            final PackageInfo packageInfo = context.getPackageManager()
                                                   .getPackageInfo(packageName, 0);
            if (packageInfo == null) {
                return null;
            }
            return packageInfo.versionName;
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Compares numerically part by part, then by part count: "4.10" vs "4.1" gives 1 because 10 >
     * 1, and "4.1.2" vs "4.1" gives 1 because the common parts are equal and the first has more. A
     * null sorts below any non-null string.
     */
    private static int compareVersions(String version1, String version2) {
        if (version1 == null && version2 == null) {
            return 0;
        }
        if (version1 != null && version2 == null) {
            return 1;
        }
        if (version1 == null && version2 != null) {
            return -1;
        }

        String[] values1 = version1.split("\\.");
        String[] values2 = version2.split("\\.");

        try {
            for (int i = 0; i < values1.length && i < values2.length; ++i) {
                int intV1 = Integer.parseInt(values1[i]);
                int intV2 = Integer.parseInt(values2[i]);
                if (intV1 < intV2) {
                    return -1;
                }
                if (intV1 > intV2) {
                    return 1;
                }
            }

            if (values1.length > values2.length) {
                return 1;
            }
            if (values1.length < values2.length) {
                return -1;
            }
        } catch (NumberFormatException ex) {
            return version1.compareTo(version2);
        }

        return 0;
    }


    @SuppressWarnings("unchecked")
    private static <T> T getFieldValue(Object object, String name, Class<T> cls) {
        if (object == null || name == null) {
            return null;
        }
        try {
            Class<?> objectCls = object.getClass();
            Field field = objectCls.getDeclaredField(name);
            if (field != null && field.getType().isAssignableFrom(cls)) {
                field.setAccessible(true);
                return (T) field.get(object);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns "" when the model, template or schema is missing, but defaultValue when formatting
     * fails.
     */
    public static String formatShareTemplate(ShareModel shareModel, StringTemplate template, String defaultValue) {
        if (shareModel == null || template == null || template.getSchema() == null) {
            return "";
        }
        List<String> params = new ArrayList<>();
        if (template.getKey_list() != null) {
            List<String> list = template.getKey_list();
            for (int i = 0; i < list.size(); i++) {
                String value = getFieldValue(shareModel, list.get(i), String.class);
                // Null field values are dropped, not replaced, so later values shift left: with
                // keys [title, url], a null title and schema "%s %s", params is [url],
                // String.format throws for the missing argument, and defaultValue is returned.
                if (value != null) {
                    params.add(value);
                }
            }
        }

        try {
            return String.format(template.getSchema(), params.toArray());
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.error("parseStringTemplate failed: template=%s model=%s", template, shareModel);
            ErrorReporter.report("parseStringTemplate failed: template=" + template + " model=" + shareModel);
        }

        return defaultValue;
    }


    /**
     * ShareImage.getIcon names the model field that holds the Image to share.
     */
    public static void fillShareImage(ShareContent content, ShareModel model, ShareImage sharePlatformImage) {
        if (model == null || content == null || sharePlatformImage == null || sharePlatformImage.getIcon() == null) {
            return;
        }
        Image image = getFieldValue(model, sharePlatformImage.getIcon(), Image.class);
        // An existing content.image is kept when the named field is absent or null.
        if (image != null) {
            content.image = image;
        }
        // The video flag is true only when is_video is non-null and equal to 1; null or any other
        // value gives false.
        content.video = sharePlatformImage.is_video() != null && 1 == sharePlatformImage.is_video();
    }
}
