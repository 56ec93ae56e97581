/*
 * Mutable bundle of query inputs handed by reference to the Box and the remote source: paging
 * offset, request parameters, path, result filter and layer flags.
 */
package com.wellavio.android.life.cache;

import com.wellavio.android.life.core.net.Converter;

import java.util.HashMap;
import java.util.Map;

public class QueryParams {
    public int offset = 0;
    public Map<String, String> params = new HashMap<>();
    public String path;
    public Converter.ConverterFactory filter;
    /**
     * The default of 7 makes key lookups try memory, then the Dao, then the remote source; the
     * bits are 1 memory, 2 Dao and 4 remote.
     */
    public int flags = 7;

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void putParam(String key, String value) {
        params.put(key, value);
    }

    /**
     * Replaces the map rather than merging into it; a later putParam writes into the map passed
     * here.
     */
    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setFilter(Converter.ConverterFactory filter) {
        this.filter = filter;
    }

}
