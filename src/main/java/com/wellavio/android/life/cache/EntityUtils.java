/*
 * Finds and instantiates generated helper classes by name in the com.wellavio.android.auto
 * package, and converts objects to and from bytes with Java serialization. Lookups are memoized in
 * classCache after the first successful Class.forName; a miss is not cached, so it is retried on
 * each call. createHelper turns a missing class or a failed construction into a RuntimeException,
 * while getHelperClass returns null.
 */
package com.wellavio.android.life.cache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

public class EntityUtils {

    /**
     * Keyed by fully qualified name and holds found classes only.
     */
    public static Map<String, Class> classCache = new HashMap<>();

    public static <T, C> Class<T> getHelperClass(Class<C> cls) {
        return getHelperClass(cls, "_EntityHelper");
    }

    /**
     * Example: "User_EntityHelper" resolves to com.wellavio.android.auto.User_EntityHelper. Returns
     * null when the class is not found.
     */
    public static <T, C> Class<T> loadClass(String lastName) {
        String clsName = "com.wellavio.android.auto." + lastName;
        Class t;
        if (classCache.containsKey(clsName)) {
            return classCache.get(clsName);
        }
        try {
            t = Class.forName(clsName);
            classCache.put(clsName, t);
            return t;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static <T, C> Class<T> getHelperClass(Class<C> cls, String lastName) {
        // Appends the suffix to the simple name, so classes with the same simple name in different
        // packages map to the same helper.
        String clsName = cls.getSimpleName() + lastName;
        return loadClass(clsName);
    }

    public static <T, C> T createHelper(Class<C> cls) {
        return createHelper(cls, "_EntityHelper");
    }

    public static <T, C> T createHelper(String lastName) {
        Class<T> clazz = loadClass(lastName);
        T entityHelper;
        try {
            // loadClass returns null for a missing class, so this call then throws
            // NullPointerException, which is reported below as a missing implementation.
            entityHelper = clazz.newInstance();
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Cannot access the constructor" + lastName);
        } catch (InstantiationException e) {
            throw new RuntimeException("Failed to create an instance of " + lastName);
        } catch (NullPointerException e) {
            throw new RuntimeException("cannot find implementation for " + lastName + " does not exist");
        }

        return entityHelper;
    }

    public static <T, C> T createHelper(Class<C> cls, String lastName) {
        String clsName = cls.getSimpleName() + lastName;
        return createHelper(clsName);
    }

    /**
     * Returns null instead of throwing when writing fails, for example for an object that isn't
     * Serializable.
     */
    public static byte[] serialize(Object a) {
        ObjectOutputStream oos = null;
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(baos);
            oos.writeObject(a);
            byte[] bytes = baos.toByteArray();
            return bytes;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.close();
                }
                if (oos != null) {
                    oos.close();
                }
            } catch (Exception ignored) { }
        }
        return null;
    }

    /**
     * Returns null on any read failure, including a null or truncated array, after printing the
     * stack trace.
     */
    public static Object deserialize(byte[] data) {
        Object obj = null;
        ObjectInputStream ois = null;
        ByteArrayInputStream bais = null;
        try {
            bais = new ByteArrayInputStream(data);
            ois = new ObjectInputStream(bais);
            obj = ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bais != null) {
                    bais.close();
                }
                if (ois != null) {
                    ois.close();
                }
            } catch (Exception ignored) { }
        }
        return obj;
    }
}
