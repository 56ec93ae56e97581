/*
 * Supplies three endpoint URLs: NetRequest sends its GETs to getGetUrl and its POSTs to getPutUrl.
 */
package com.wellavio.android.life.core.net;

public interface UrlProvider {
    String getUrl();

    String getGetUrl();

    String getPutUrl();
}
