/*
 * Writes request objects as JSON text through a Gson adapter that TNetApi built for the declared
 * type.
 */
package com.wellavio.android.tcache.net.tnet;

import com.google.gson.TypeAdapter;
import com.wellavio.android.life.cache.ErrorInfo;
import com.wellavio.android.life.core.net.Converter;

import java.io.IOException;
import java.util.Map;

/**
 * Writes a request object as JSON text with a Gson adapter.
 */
public class TNetRequestConverter implements Converter<Object, String> {
    /**
     * Kept as a raw type so convert can pass a plain Object to toJson.
     */
    private final TypeAdapter adapter;

    public TNetRequestConverter(TypeAdapter<?> adapter) {
        this.adapter = adapter;
    }

    @Override
    @SuppressWarnings("unchecked")
    public String convert(Object from) throws IOException {
        // A null object gives null rather than the text "null".
        return from == null ? null : adapter.toJson(from);
    }

    @Override
    public String convert(Object from, ErrorInfo errorInfo, Map<String, String> msgs) throws IOException {
        // The ErrorInfo and the map are ignored; conversion is the same as the one-argument form.
        return convert(from);
    }
}
