/* Stand-in for the internal HTTP client com.ss.android.socialbase.basenetwork (not served): only the members this app calls. */
package com.ss.android.socialbase.basenetwork.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {
    private NetworkUtils() {
    }

    public enum CompressType {
        NONE, GZIP, DEFLATER
    }

    public static boolean isNetworkAvailable(Context context) {
        return com.bytedance.common.utility.NetworkUtils.isNetworkAvailable(context);
    }

    /** Whether the device has a connected network. */
    public static boolean a(Context context) {
        return isNetworkAvailable(context);
    }

    /** Whether the device has a connected network. */
    public static boolean b(Context context) {
        return isNetworkAvailable(context);
    }

    /** Kind of the active connection. */
    public enum NetworkType {
        NONE, MOBILE, MOBILE_2G, MOBILE_3G, MOBILE_4G, WIFI
    }

    /** The active connection's kind: WIFI, a mobile generation, or NONE. */
    public static NetworkType c(Context context) {
        if (!isNetworkAvailable(context)) {
            return NetworkType.NONE;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            return NetworkType.WIFI;
        }
        switch (info.getSubtype()) {
            case android.telephony.TelephonyManager.NETWORK_TYPE_GPRS:
            case android.telephony.TelephonyManager.NETWORK_TYPE_EDGE:
            case android.telephony.TelephonyManager.NETWORK_TYPE_CDMA:
                return NetworkType.MOBILE_2G;
            case android.telephony.TelephonyManager.NETWORK_TYPE_LTE:
                return NetworkType.MOBILE_4G;
            case android.telephony.TelephonyManager.NETWORK_TYPE_UMTS:
            case android.telephony.TelephonyManager.NETWORK_TYPE_HSPA:
            case android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_0:
                return NetworkType.MOBILE_3G;
            default:
                return NetworkType.MOBILE;
        }
    }

    /** The active connection's kind as sent in requests: "wifi", "2g", "3g", "4g", "mobile", or null when offline. */
    public static String getNetworkType(Context context) {
        switch (c(context)) {
            case WIFI: return "wifi";
            case MOBILE_2G: return "2g";
            case MOBILE_3G: return "3g";
            case MOBILE_4G: return "4g";
            case MOBILE: return "mobile";
            default: return null;
        }
    }
}
