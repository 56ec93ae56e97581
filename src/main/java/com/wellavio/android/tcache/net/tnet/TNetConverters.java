package com.wellavio.android.tcache.net.tnet;

import com.wellavio.android.life.core.net.Converter;

/**
 * Ready-made converter factories for TNetCache.
 */
public final class TNetConverters {
    private TNetConverters() {
    }

    /**
     * Plain Gson conversion: response bodies are read into the requested type and unwrapped from
     * the server's envelope.
     */
    public static Converter.ConverterFactory gsonFactory() {
        return new TNetApi();
    }
}
