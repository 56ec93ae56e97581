/*
 * Builds absolute HTTPS URLs by prefixing a path with the ib or security API host. It also holds
 * fixed endpoint URLs built that way.
 */
package com.wellavio.android.common.network;

public class UrlConfig {

    public static String buildIbUrl(String path) {
        return "https://ib.apiservice.example" + path;
    }

    public static String buildSecurityUrl(String path) {
        return "https://security.apiservice.example" + path;
    }

    public static final String locationSulite = buildIbUrl("/location/sulite/");
    public static final String locationSuusci = buildIbUrl("/location/suusci/");
    public static final String locationCancel = buildIbUrl("/location/cancel/");
    public static final String checkVersion = buildSecurityUrl("/check_version/v6/");
}
