/*
 * Decides whether a host or domain string falls under a configured list of cookie domains, and on
 * a match supplies the cookie stored for one configured cookie URL. The constructor reads the
 * domain list, cookie URL and cookie domain from the config once. Later calls only read those
 * fields, and the list is read while holding the object's lock. Both lookups share matchesDomain,
 * which accepts a host equal to a listed domain or ending in it as a subdomain.
 */
package com.ss.android.socialbase.basenetwork_ttnet.core;

import android.text.TextUtils;
import android.webkit.CookieManager;

import com.ss.android.socialbase.basenetwork_ttnet.config.TTNetConfig;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class CookieDomainProvider implements com.bytedance.frameworks.baselib.network.http.e.g {
    private String cookieDomain;
    private String cookieUrl;
    /**
     * Stays null when the config is null, and then every lookup below returns null.
     */
    private List<String> domains;

    public CookieDomainProvider(TTNetConfig config) {
        if (config != null) {
            this.domains = config.getCookieDomains();
            this.cookieUrl = config.getCookieUrl();
            this.cookieDomain = config.getCookieDomain();
        }
    }

    /**
     * Returns null unless the manager, the URI and the cookie URL are all present and the URI's
     * host matches a configured domain. On a match the list holds the cookie stored for cookieUrl,
     * not for the request URI, or is empty when none is stored. For example, host api.example.com
     * with the entry .example.com yields one cookie, and other.org yields null.
     */
    @Override
    public List<String> a(CookieManager cookieManager, com.bytedance.frameworks.baselib.network.http.impl.a_2 request, URI uri) {
        if (cookieManager == null) {
            return null;
        }
        if (uri == null) {
            return null;
        }
        if (TextUtils.isEmpty(this.cookieUrl)) {
            return null;
        }
        List<String> list;
        synchronized (this) {
            list = this.domains;
            String host = null;
            try {
                host = uri.getHost();
            } catch (Exception e) {
                // An unreadable host gets no cookies.
            }
            if (TextUtils.isEmpty(host) || !matchesDomain(host, list)) {
                list = null;
            } else {
                list = new ArrayList<>();
                String cookie = cookieManager.getCookie(this.cookieUrl);
                if (!TextUtils.isEmpty(cookie)) {
                    list.add(cookie);
                }
            }
        }
        return list;
    }

    /**
     * Returns the configured list itself when str matches one of its entries, and null otherwise.
     */
    @Override
    public List<String> d(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        List<String> list;
        synchronized (this) {
            list = this.domains;
            if (!matchesDomain(str, list)) {
                list = null;
            }
        }
        return list;
    }

    @Override
    public String a() {
        return this.cookieDomain;
    }

    /**
     * An entry with a leading dot matches as a suffix: .example.com matches a.example.com and
     * example.com itself. A bare entry matches exactly or after a dot, so example.com matches
     * a.example.com but not badexample.com. Empty entries are skipped.
     */
    private boolean matchesDomain(String str, List<String> list) {
        if (TextUtils.isEmpty(str) || list == null || list.isEmpty()) {
            return false;
        }
        for (String domain : list) {
            if (TextUtils.isEmpty(domain)) {
                continue;
            }
            if (domain.startsWith(".")) {
                if (str.endsWith(domain) || str.equals(domain.substring(1))) {
                    return true;
                }
            } else if (str.equals(domain) || str.endsWith("." + domain)) {
                return true;
            }
        }
        return false;
    }
}
