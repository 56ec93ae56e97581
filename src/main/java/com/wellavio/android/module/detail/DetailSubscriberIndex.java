/*
 * Supplies EventBus with precomputed subscriber metadata for DetailActivity, so its four handler
 * methods, each taking one event type and delivered on the main thread, are found from this table
 * instead of by scanning the class with reflection.
 */
package com.wellavio.android.module.detail;

import com.wellavio.android.model.event.AccountChangeEvent;
import com.wellavio.android.model.event.CollectionActionEvent;
import com.wellavio.android.model.event.DetailItemChangedEvent;
import com.wellavio.android.model.event.ExtenGoodChangeEvent;
import com.wellavio.android.module.detail.view.DetailActivity;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;

public class DetailSubscriberIndex implements SubscriberInfoIndex {

    /**
     * Filled once in the static initializer and only read afterwards, keyed by subscriber class.
     */
    private static final Map<Class<?>, SubscriberInfo> subscriberInfos = new HashMap<>();

    static {
        // The true flag asks EventBus to also check DetailActivity's superclasses; each method
        // name must match a handler on DetailActivity taking exactly the listed event type.
        putSubscriberInfo(new SimpleSubscriberInfo(DetailActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onItemDetailChanged", DetailItemChangedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onItemCollectionChanged", CollectionActionEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onAccountChanged", AccountChangeEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onItemFavourChanged", ExtenGoodChangeEvent.class, ThreadMode.MAIN),
        }));
    }

    private static void putSubscriberInfo(SubscriberInfo subscriberInfo) {
        subscriberInfos.put(subscriberInfo.getSubscriberClass(), subscriberInfo);
    }

    /**
     * Exact-class lookup: any class not registered in the static block, including a subclass of
     * DetailActivity, gets null.
     */
    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        SubscriberInfo info = subscriberInfos.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
