/*
 * Base for the generated helper that passes changed entity values on to bound entities. init
 * stores the context and calls the subclass's initMap to fill clsFieldsMap and syncKeyPairMap;
 * sync finds nothing to do until init has filled them. BoxImpl calls sync(entity) from put
 * whenever a key-lookup result differs from the cached value.
 */
package com.wellavio.android.life.cache;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 跨实体绑定数据的同步。
 */
public abstract class SyncHelper {
    public static final boolean isEnable = false;

    protected Context context;
    //同步key对应的一组绑定实体
    protected Map<String, List<SyncKeyPair>> syncKeyPairMap = new HashMap<>();
    //按类型获取实体的Field。
    protected Map<Class, List<SyncField>> clsFieldsMap = new HashMap<>();

    /**
     * A missing field during initMap is printed, and the maps keep whatever was added before the
     * failure.
     */
    public void init(final Context context) {
        this.context = context;
        try {
            initMap();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    /**
     * 对某个实体的同步字段逐一进行同步，key取自第一个同步字段的keyField。
     */
    public <T> void sync(T entity) throws IllegalAccessException {
        // The lookup uses the exact runtime class, so a subclass of a registered entity finds no
        // fields.
        List<SyncField> syncFields = clsFieldsMap.get(entity.getClass());
        if (syncFields != null) {
            Object key = null;
            //通过反射读取同步字段的值，按同步key进行同步
            for (SyncField syncField : syncFields) {
                // While key is still null it is read again from the next field, so it comes from
                // the first field whose keyField holds a non-null value.
                if (key == null) {
                    key = syncField.keyField.get(entity);
                }
                Object value = syncField.valueField.get(entity);
                sync(syncField.syncKey, key, value, entity.getClass());
            }
        }
    }


    /**
     * 按同步key遍历绑定的实体类
     */
    public void sync(final String key, Object keyValue, Object value, final Class cls) throws IllegalAccessException {
        List<SyncKeyPair> syncKeyPairs = syncKeyPairMap.get(key);
        if (syncKeyPairs != null) {
            for (SyncKeyPair pair : syncKeyPairs) {
                if (!pair.targetClass.equals(cls)) {
                }
            }
        }
    }

    /**
     * 初始化同步映射
     */
    public abstract void initMap() throws NoSuchFieldException;

    /**
     * 获取实体对应的Box
     */
    public abstract Box boxFor(Context context, Class cls);
}
