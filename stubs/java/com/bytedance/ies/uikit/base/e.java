/* Stand-in for the internal UI kit library (not served): only the members this app calls. */
package com.bytedance.ies.uikit.base;

/**
 * The LifeCycleMonitor under its short name: a() on resume, b() on pause, c() on stop,
 * d() on destroy.
 */
public interface e extends LifeCycleMonitor {
    void a();

    void b();

    void c();

    void d();

    @Override
    default void onResume() {
        a();
    }

    @Override
    default void onPause() {
        b();
    }

    @Override
    default void onStop() {
        c();
    }

    @Override
    default void onDestroy() {
        d();
    }

    /** Empty adapter: override only the calls wanted. */
    class a_2 implements e {
        @Override
        public void a() {
        }

        @Override
        public void b() {
        }

        @Override
        public void c() {
        }

        @Override
        public void d() {
        }
    }
}
