/*
 * Parses a response string with the given type adapter and unwraps the server's envelope types.
 * For an ApiResponse or a ListResponse, the status is written into the caller's ErrorInfo and only
 * a successful payload is passed on. Any other parsed value is returned as it is. The one-argument
 * form routes through the three-argument one with a throwaway ErrorInfo, so its caller loses the
 * status.
 */
package com.wellavio.android.tcache.net.tnet;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.wellavio.android.life.cache.ErrorInfo;
import com.wellavio.android.life.core.net.ApiResponse;
import com.wellavio.android.life.core.net.Converter;
import com.wellavio.android.life.core.net.ListResponse;

import java.io.IOException;
import java.util.Map;

/**
 * Reads a response body with a Gson adapter. When the body is the server's envelope
 * ({status_code, status_message, data}), the status is copied into the ErrorInfo and the data is
 * returned on success (status_code 0), null otherwise.
 */
public class TNetResponseConverter implements Converter<String, Object> {
    protected final Gson gson;
    /**
     * The adapter's result type decides which branch of convert applies.
     */
    protected final TypeAdapter<?> adapter;

    public TNetResponseConverter(Gson gson, TypeAdapter<?> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public Object convert(String from) throws IOException {
        // The status lands in a fresh ErrorInfo that no one reads; msgs is not consulted here.
        return convert(from, new ErrorInfo(), null);
    }

    @Override
    public Object convert(String from, ErrorInfo errorInfo, Map msgs) throws IOException {
        // A null body returns null before errorInfo is written, so the caller's ErrorInfo keeps
        // any earlier values.
        if (from == null) {
            return null;
        }
        Object parsed;
        try {
            parsed = adapter.fromJson(from);
        } catch (JsonParseException e) {
            // Wrapping the unchecked parse error lets callers handle malformed JSON through the
            // declared IOException.
            throw new IOException(e);
        }
        if (parsed instanceof ApiResponse) {
            ApiResponse response = (ApiResponse) parsed;
            // A null errorInfo only drops the status; the payload is still returned on success.
            if (errorInfo != null) {
                errorInfo.errorCode = response.getErrorCode();
                errorInfo.errorMessage = response.getErrorMsg();
            }
            return response.isSuccess() ? response.getData() : null;
        }
        if (parsed instanceof ListResponse) {
            ListResponse response = (ListResponse) parsed;
            if (errorInfo != null) {
                errorInfo.errorCode = response.getErrorCode();
                errorInfo.errorMessage = response.getErrorMsg();
            }
            // Success here means code exactly 0: code 0 returns the list data, while code 5
            // returns null and leaves 5 and its message in errorInfo.
            return response.getErrorCode() == 0 ? response.getData() : null;
        }
        return parsed;
    }
}
