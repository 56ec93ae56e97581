/*
 * Hands out typed Box instances from the shared BoxStore and configures each one on first request
 * with a Room-backed dao, a TNet cache and a converter factory. The shorter boxFor overloads fill
 * in identifier 500 and a null factory, and then pass on to the four-argument version. init builds
 * the store from the application context.
 */
package com.wellavio.android.model.tcache;

import android.content.Context;

import com.wellavio.android.life.cache.Box;
import com.wellavio.android.life.cache.BoxStore;
import com.wellavio.android.life.core.net.Converter;
import com.wellavio.android.tcache.db.room.RoomCache;
import com.wellavio.android.tcache.net.tnet.TNetCache;
import com.wellavio.android.tcache.net.tnet.TNetConverters;

public class JsonBoxStore {
    /**
     * Fallback converter factory, used whenever boxFor gets a null factory.
     */
    public static Converter.ConverterFactory gsonFactory = TNetConverters.gsonFactory();

    public static <T> Box<T> boxFor(Context context, Class<T> cls) {
        return boxFor(context, cls, 500);
    }

    public static <T> Box<T> boxFor(Context context, Class<T> cls, int identifier) {
        return boxFor(context, cls, identifier, null);
    }

    public static <T> Box<T> boxFor(Context context, Class<T> cls, int identifier, Converter.ConverterFactory converterFactory) {
        Box<T> box = BoxStore.getInstance(context).getBox(cls, identifier);
        // Setup runs only while the box has no dao, so a later call with a different
        // converterFactory returns the box unchanged.
        if (box.getDao() == null) {
            box.withDao(new RoomCache<T>(cls, context));
            // If the TNetCache constructor throws, the exception is discarded and withCache is
            // skipped.
            try {
                box.withCache(new TNetCache<T>(cls));
            } catch (Exception e) {
            }
            if (converterFactory != null) {
                box.withOptions(converterFactory);
            } else {
                box.withOptions(gsonFactory);
            }
        }
        return box;
    }

    public static void init(Context context) {
        BoxStore.builder().withContext(context.getApplicationContext()).build();
    }
}
