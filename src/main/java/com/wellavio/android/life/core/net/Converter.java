/*
 * Converts a value of one type into another, optionally recording errors and messages along the
 * way. The nested factory hands out request and response converters per type.
 */
package com.wellavio.android.life.core.net;

import com.wellavio.android.life.cache.ErrorInfo;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * F和T之间的转换
 */
public interface Converter<F, T> {
    T convert(F from) throws IOException;

    T convert(F from, ErrorInfo errorInfo, Map<String, String> msgs) throws IOException;

    /**
     * Both methods return null here, so a subclass overrides only the direction it supports, and
     * readWith skips the missing one.
     */
    abstract class ConverterFactory {
        public <F, T> Converter<T, F> getRequestConverter(Type type) {
            return null;
        }

        public <F, T> Converter<F, T> getResponseConverter(Type type) {
            return null;
        }
    }
}
