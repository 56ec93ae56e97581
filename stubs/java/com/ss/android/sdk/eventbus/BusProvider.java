/* Stand-in for the internal event bus wrapper com.ss.android.sdk.eventbus (not served): only the members this app calls.
 * It hands everything to the default greenrobot EventBus. */
package com.ss.android.sdk.eventbus;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.os.Handler;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;

public final class BusProvider {

    /** When a registered subscriber is unregistered again. */
    public enum LIFECYCLE {
        ON_DESTROY
    }

    public static final Bus INSTANCE = new Bus();
    public static final Bus a = INSTANCE;

    private BusProvider() {
    }

    public static void a(Object event) {
        INSTANCE.post(event);
    }

    public static void register(Object subscriber, LIFECYCLE lifecycle) {
        INSTANCE.register(subscriber, lifecycle);
    }

    public static final class Bus {
        private Bus() {
        }

        public void post(Object event) {
            EventBus.getDefault().post(event);
        }

        public void a(Object event) {
            post(event);
        }

        public void a(Object subscriber, LIFECYCLE lifecycle) {
            register(subscriber, lifecycle);
        }

        /**
         * Registers the subscriber; one that has a lifecycle (activity, fragment) is unregistered
         * when it reaches the given state.
         */
        public void register(final Object subscriber, LIFECYCLE lifecycle) {
            final EventBus bus = EventBus.getDefault();
            if (!bus.isRegistered(subscriber)) {
                bus.register(subscriber);
            }
            if (subscriber instanceof LifecycleOwner && lifecycle == LIFECYCLE.ON_DESTROY) {
                final Lifecycle owner = ((LifecycleOwner) subscriber).getLifecycle();
                Runnable observe = new Runnable() {
                    @Override
                    public void run() {
                        owner.addObserver(new GenericLifecycleObserver() {
                            @Override
                            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                                if (event == Lifecycle.Event.ON_DESTROY) {
                                    source.getLifecycle().removeObserver(this);
                                    bus.unregister(subscriber);
                                }
                            }
                        });
                    }
                };
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    observe.run();
                } else {
                    new Handler(Looper.getMainLooper()).post(observe);
                }
            }
        }

        public void unregister(Object subscriber) {
            if (EventBus.getDefault().isRegistered(subscriber)) {
                EventBus.getDefault().unregister(subscriber);
            }
        }
    }
}
