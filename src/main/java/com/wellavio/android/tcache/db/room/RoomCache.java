/*
 * Caches objects of type T as rows of one shared Room database, through a DAO that the generated
 * database class exposes for each type. The constructor opens the static database once, finds the
 * DAO by reflection, resolves the "_Room" entry class and seeds the entry count and key counter
 * from stored rows. keyOf wraps an object in a fresh entry with a timestamp and expiry, assigns a
 * generated key when needed, then inserts or overwrites; putAll runs keyOf for a batch in one
 * transaction. find deletes expired rows and refreshes live ones, and new inserts may trigger
 * eviction through trimToLimit.
 */
package com.wellavio.android.tcache.db.room;

import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.wellavio.android.life.cache.Dao;
import com.wellavio.android.life.cache.EntityUtils;
import com.wellavio.android.life.cache.EntryInfo;
import com.wellavio.android.life.cache.KeyedEntity;
import com.wellavio.android.life.core.cacheentry.CacheEntry;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class RoomCache<T> implements Dao<T> {
    RoomDao dao;
    KeyedEntity keyProvider;
    Class implClass;
    AtomicLong entryCount = new AtomicLong();
    AtomicLong keyCounter = new AtomicLong();
    EntryInfo config;
    private Object lock = new Object();
    /**
     * Shared by every RoomCache, so the first instance built decides the database name for all of
     * them.
     */
    public static RoomDatabase database;

    public RoomCache(Class<T> targetClass, Context context) {
        this(targetClass, context, null);
    }

    public RoomCache(Class<T> targetClass, Context context, EntryInfo entryInfo) {
        // Resolved outside the null check because the DAO lookup below needs it even when the
        // database already exists.
        Class roomdb = EntityUtils.loadClass("AppDatabase_Room");
        if(database == null) {
            synchronized (lock) {
                if (database == null) {
                    if (roomdb == null) {
                        throw new RuntimeException("Can't find AppDatabase_Room for " + targetClass.getCanonicalName());
                    }
                    String dbName = context.getPackageName();
                    // A non-empty key in the entry info names the database; otherwise the package
                    // name is used.
                    if(entryInfo != null && !TextUtils.isEmpty(entryInfo.getKey())) dbName = entryInfo.getKey();
                    // Queries may run on the calling thread, and a schema version mismatch drops
                    // the stored data instead of failing.
                    database = Room.databaseBuilder(context.getApplicationContext(), roomdb, dbName).allowMainThreadQueries().fallbackToDestructiveMigration().build();
                }
            }
        }
        try {
            // For a target class named Foo this invokes roomDao_Foo() on the database; any
            // reflection failure becomes a RuntimeException.
            Method method = roomdb.getDeclaredMethod(getDaoMethodName(targetClass));
            dao = (RoomDao)method.invoke(database);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("Cannot find get dao method:" + e.getMessage());
        } catch (IllegalAccessException e) {
            throw new RuntimeException("IllegalAccessException:" + e.getMessage());
        } catch (InvocationTargetException e) {
            throw new RuntimeException("InvocationTargetException:" + e.getMessage());
        }
        if(dao == null) throw new RuntimeException("Get dao is null");
        implClass = toRoomClass(targetClass);
        // The class must extend CacheEntry because createImplementation casts each new instance to
        // it.
        if (implClass == null || !CacheEntry.class.isAssignableFrom(implClass)) {
            throw new RuntimeException("cannot find implementation for " + targetClass.getCanonicalName());
        }
        keyProvider = (KeyedEntity) EntityUtils.createHelper(targetClass);
        config = entryInfo;

        // Generated keys continue after the largest stored one, e.g. a stored maximum of 41 makes
        // the next generated key 42.
        final long MaxKey = dao.loadMaxKey();
        entryCount.set(dao.loadCount());
        keyCounter.set(MaxKey);
    }

    private String getDaoMethodName(Class<T> targetClass) {
        return "roomDao_" + targetClass.getSimpleName();
    }

    private CacheEntry<T> createImplementation() {
        try {
            return ((CacheEntry<T>) implClass.newInstance());
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Cannot access the constructor" + implClass.getCanonicalName());
        } catch (InstantiationException e) {
            throw new RuntimeException("Failed to create an instance of " + implClass.getCanonicalName());
        } catch(NullPointerException e) {
            throw new RuntimeException("cannot find implementation for " + implClass.getCanonicalName());
        }
    }

    @Override
    public synchronized void putAll(Collection<T> objectCollection) {
        if (objectCollection == null) return;
        // One transaction for the whole batch, so if keyOf throws, endTransaction without success
        // rolls all rows back.
        database.beginTransaction();
        try {
            for (final T object : objectCollection) {
                keyOf(object);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public static <T, C> Class<T> toRoomClass(Class<C> clazz) {
        return EntityUtils.getHelperClass(clazz, "_Room");
    }

    @Override
    public synchronized String keyOf(T object) {
        CacheEntry<T> entry = createImplementation();
        refreshTimestamp(entry);
        // Expiry is relative to now: a helper expire time of 60000 keeps the entry valid for one
        // minute.
        final long validUntil = keyProvider.getExpireTime(object) + System.currentTimeMillis();
        String key = keyProvider.getKey(object);
        // objects without a usable key get the next generated one
        if (TextUtils.isEmpty(key) || key.equals("0")) {
            key = String.valueOf(keyCounter.incrementAndGet());
            // The generated key is written back into the object so a later keyOf call on it reuses
            // that key.
            keyProvider.setKey(object, key);
            entry.setObject(object, validUntil);
            entry.setKey(key);
            if (dao.insert(entry) > 0) {
                entryCount.incrementAndGet();
            }
            trimToLimit();
        } else {
            entry.setObject(object, validUntil);
            entry.setKey(key);
            // Read only to choose between overwriting an existing row and inserting a new one.
            Object obj = dao.get(key);
            CacheEntry<T> old = (CacheEntry<T>)obj;
            // An existing row is overwritten (even one whose object could not be read back), and
            // the count does not change.
            if(old != null) {
                dao.put(entry);
            } else {
                if (dao.insert(entry) >= 0) {
                    entryCount.incrementAndGet();
                }
                // Trimming follows inserts only, since an overwrite leaves the row count
                // unchanged.
                trimToLimit();
            }
        }
        return key;
    }

    @Override
    public T find(String key) {
        Object obj = dao.get(key);
        CacheEntry<T> entry = (CacheEntry<T>)obj;
        // An expired row is deleted on read and reported as a miss; the count drops only if the
        // delete affected a row.
        if (entry == null || entry.isExpire()) {
            if (entry != null) {
                int result = dao.remove(entry);
                if (result > 0) {
                    entryCount.decrementAndGet();
                }
            }
            return null;
        }
        // Saving a fresh timestamp marks the entry as recently used, which keeps it out of the
        // next least-recently-used eviction.
        refreshTimestamp(entry);
        int ret = dao.put(entry);
        if(ret > 0) Log.v("RoomCache", "update single " + entry.getKey());

        return entry.getObject();
    }

    @Override
    public synchronized void clear() {
        dao.clear();
        // The cached count is reset by hand because it is kept separately from the table.
        entryCount.set(0);
    }

    // strategy 14 never trims; strategy 15 evicts least recently used entries past the limit
    private void trimToLimit() {
        if(config == null || config.getVersion() == 14) return;
        if(config.getVersion() == 15) {
            if(entryCount.get() > config.getExpireTime()) {
                // Evicts down to two thirds of the limit held in getExpireTime, e.g. limit 300
                // with 310 entries removes 310 - 300 + 100 = 110, leaving 200.
                final long TrimCount = (entryCount.get() - config.getExpireTime() + config.getExpireTime()/3);
                List<CacheEntry<T>> completeCacheEntries = dao.getLeastRecentlyUsed(TrimCount);
                long deleteCount = dao.remove(completeCacheEntries);
                // Subtracts the rows actually deleted, which may be fewer than TrimCount.
                entryCount.addAndGet(-deleteCount);
            }
        }
    }

    private void refreshTimestamp(CacheEntry<T> entry) {
        entry.setTimestamp(System.currentTimeMillis());
    }

}
