package com.wellavio.android.common.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * String helpers for links.
 */
public final class NCStringUtils {
    private NCStringUtils() {
    }

    /** The url-decoded text (UTF-8); null stays null, text that is not valid encoding is returned as is. */
    public static String decoding(String text) {
        if (text == null) {
            return null;
        }
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }
}
