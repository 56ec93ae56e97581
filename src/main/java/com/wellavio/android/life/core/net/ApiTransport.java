/*
 * Abstract transport that sends POST and GET requests and moves their results into and out of
 * serialized form. It also offers two helpers that run a list of converter factories. writeWith
 * passes a request item through every factory's request converter. readWith asks each factory for
 * a response converter and keeps the first non-null result.
 */
package com.wellavio.android.life.core.net;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public abstract class ApiTransport<T, K> {

    public abstract <M> T postRequest(String url, M body, Class<M> type);

    public abstract T getRequest(String url, Map<String, String> query, String... path);

    public abstract <F> F serialize(T obj);

    public abstract <F> F deserialize(K json);

    public abstract K extractKey(T result);

    public <P, F> void writeWith(List<Converter.ConverterFactory> interceptors, Type type, F value, P item) {
        for (Converter.ConverterFactory interceptor : interceptors) {
            Converter<P, F> req = interceptor.getRequestConverter(type);
            try {
                // Every factory's converter runs in list order on the same item. An IOException is
                // printed and the loop moves on to the next factory.
                req.convert(item);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public <P, F> P readWith(List<Converter.ConverterFactory> interceptors, Type type, F value) {
        P result = null;
        for (Converter.ConverterFactory interceptor : interceptors) {
            Converter<F, P> req = interceptor.getResponseConverter(type);
            // Factories that supply no response converter for this type are skipped.
            if (req == null) {
                continue;
            }
            try {
                result = req.convert(value);
                // The first non-null conversion wins. If the first factory yields null and the
                // second an object, the second's result is returned and later factories are never
                // asked. If no factory succeeds, the method returns null.
                if (result != null) {
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
