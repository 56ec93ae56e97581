/*
 * Gives EventBus precomputed subscriber metadata. A static block fills a class-keyed map with one
 * entry: LoginHelper's onMessageEvent, which receives AccountChangeEvent on the main thread.
 * getSubscriberInfo answers lookups from that map.
 */
package com.wellavio.android.module.person;

import com.wellavio.android.model.event.AccountChangeEvent;
import com.wellavio.android.module.person.login.LoginHelper;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

// EventBus subscriber index for this module's event handlers.
public class PersonEventIndex
  implements SubscriberInfoIndex
{
  private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX = new HashMap();
  
  static
  {
    // The true argument tells EventBus to also check LoginHelper's superclasses for subscriber
    // methods.
    putSubscriberInfo(new SimpleSubscriberInfo(LoginHelper.class, true, new SubscriberMethodInfo[] { new SubscriberMethodInfo("onMessageEvent", AccountChangeEvent.class, ThreadMode.MAIN) }));
  }
  
  public PersonEventIndex() {}
  
  private static void putSubscriberInfo(SubscriberInfo paramSubscriberInfo)
  {
    SUBSCRIBER_INDEX.put(paramSubscriberInfo.getSubscriberClass(), paramSubscriberInfo);
  }
  
  @Override
  public SubscriberInfo getSubscriberInfo(Class<?> paramClass)
  {
    // Classes not registered in the static block get null, so EventBus has no index entry for
    // them.
    SubscriberInfo localSubscriberInfo = SUBSCRIBER_INDEX.get(paramClass);
    if (localSubscriberInfo != null) {
      return localSubscriberInfo;
    }
    return null;
  }
}
