package com.wellavio.android.tcache.net.tnet;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.wellavio.android.life.core.net.Converter;

import java.lang.reflect.Type;

/**
 * Gson-backed converter factory for the network tier: responses are read with a Gson adapter for
 * the requested type, requests are written as JSON. Subclasses change how a response is turned
 * into a result by overriding createResultAdapter.
 */
public class TNetApi extends Converter.ConverterFactory {
    protected final Gson gson;

    public TNetApi() {
        this(new Gson());
    }

    public TNetApi(Gson gson) {
        this.gson = gson;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <F, T> Converter<F, T> getResponseConverter(Type type) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return (Converter<F, T>) createResultAdapter(adapter);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <F, T> Converter<T, F> getRequestConverter(Type type) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return (Converter<T, F>) new TNetRequestConverter(adapter);
    }

    protected Converter<String, ?> createResultAdapter(TypeAdapter<?> adapter) {
        return new TNetResponseConverter(gson, adapter);
    }
}
