/*
 * Base activity that builds its screen from a subclass layout, applies the subclass transition on
 * entry and exit, styles the status bar, and keeps static records of live instances. onCreate
 * registers each instance in sAllActivities under its class name plus identity hash, and onDestroy
 * removes that same key. onResume sets the weak reference that getCurrentActivity reads, and
 * onPause clears it. Permission results and startActivity calls are passed on to registered
 * callback sets. When a task root that is neither the main nor the splash class finishes, the main
 * class is started, but only if both classes were set; finishAllActivities clears them first so
 * that relaunch does not happen.
 */
package com.wellavio.android.common.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.bytedance.ies.uikit.base.AbsActivity;
import com.wellavio.android.common.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class BaseActivity extends AbsActivity {
    private static Class mainActivityClass;
    private static Class splashActivityClass;
    protected boolean statusBarTintEnabled = true;
    /**
     * Weak, so a paused or destroyed activity can still be collected. It is set in onResume and
     * cleared in onPause, so it reads null between those two calls.
     */
    private static WeakReference<BaseActivity> currentActivityRef;
    /**
     * Keyed by canonical class name and instance, so two instances of one class both have an
     * entry, and destroying one removes only its own.
     */
    public static HashMap<String, WeakReference<BaseActivity>> sAllActivities;

    /**
     * Sets ignore a second registration of the same callback object, and both hold strong
     * references until the callback is removed.
     */
    private Set<PermissionResultCallback> permissionCallbacks = new HashSet<>();
    private Set<StartActivityCallback> startActivityCallbacks = new HashSet<>();

    /**
     * mainActivity class.
     */
    public static void setMainActivityClass(Class clazz)
    {
        mainActivityClass = clazz;
    }

    /**
     * splash activity class.
     */
    public static void setSplashActivityClass(Class clazz)
    {
        splashActivityClass = clazz;
    }

    /**
     * Returns the resumed activity, or null when none is resumed or the referenced one has been
     * collected.
     */
    public static Activity getCurrentActivity() {

        if (currentActivityRef != null && currentActivityRef.get() != null) {
            return currentActivityRef.get();
        } else {
            return null;
        }
    }

    public static Class getSplashActivityClass() {
        return splashActivityClass;
    }

    protected abstract int getLayoutId();

    /**
     * The default of 0 selects the slide pair in ActivityTransitions, and finish uses the same
     * value to pick the exit pair.
     */
    protected int getTransitionType() {
        return 0;
    }

    /**
     * Final, so no subclass can make its window translucent.
     */
    @Override
    protected final boolean isWindowTranslucent() {
        return false;
    }

    /**
     * if this activity does not needs to set status bar style, just return false.
     */
    protected boolean isStatusBarTintEnabled() {
        return true;
    }

    /**
     * Deprecated and empty, so colour requests made this way have no effect; the status bar colour
     * goes through applyStatusBarColor instead.
     */
    @Override
    @Deprecated
    public void setStatusBarBgColor(int color) {
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The callbacks are copied into a list first, so a callback can register or remove
        // callbacks during dispatch without changing the set being walked. Callbacks get no
        // request code, so each one sees every result.
        List<PermissionResultCallback> list = new ArrayList<>(permissionCallbacks.size());
        // 都加入一遍
        list.addAll(permissionCallbacks);
        // 遍历回调
        for (PermissionResultCallback callback : list) {
            callback.onPermissionsResult(permissions, grantResults);
        }
    }

    public void registerPermissionsResultCallback(PermissionResultCallback callback) {
        permissionCallbacks.add(callback);
    }

    public void removePermissionResultCallback(PermissionResultCallback callback) {
        permissionCallbacks.remove(callback);
    }

    public void registerStartActivityCallback(StartActivityCallback callback) {
        startActivityCallbacks.add(callback);
    }

    public void removeStartActivityCallback(StartActivityCallback callback) {
        startActivityCallbacks.remove(callback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Drop saved fragment state so fragments are not restored
            savedInstanceState.remove("android:support:fragments");
            savedInstanceState.remove("android:fragments");
        }

        // The fragment keys must be stripped before super.onCreate, because that is where the
        // framework would restore fragments from the bundle.
        super.onCreate(savedInstanceState);
        ActivityTransitions.overrideEnterTransition(this, getTransitionType());
        setupWindowFeatures();
        setContentView(getLayoutId());
        // setupImmersion runs after setContentView because it looks up the root view through
        // getRootViewId.
        setupImmersion();
        // The map is created on the first onCreate and is shared by every BaseActivity.
        if (sAllActivities == null) {
            sAllActivities = new HashMap<>();
        }
        // For example, an instance of com.example.FooActivity with identity hash 1234 is stored as
        // com.example.FooActivity@1234, so two live instances of one class get separate entries.
        sAllActivities.put(getClass().getCanonicalName() + "@" + System.identityHashCode(this), new WeakReference<BaseActivity>(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentActivityRef = new WeakReference<>(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared on every pause, so getCurrentActivity returns null while one activity is paused
        // and the next is not yet resumed.
        currentActivityRef = null;
    }

    /**
     * Window features must be requested before content is set, which onCreate ensures by calling
     * this before setContentView; subclasses override it to request other features.
     */
    protected void setupWindowFeatures() {
        supportRequestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);
    }

    /**
     * Acts only when StatusBarModeUtils reports that the bar is not in dark mode; it then clears
     * statusBarTintEnabled and reapplies the colour from getStatusBarColor.
     */
    public void setDarkMode () {
        if (!StatusBarModeUtils.isDarkMode(this)) {
            statusBarTintEnabled = false;
            applyStatusBarColor(getStatusBarColor());
        }
    }

    /**
     * Acts only when the bar is not already in light mode, and then takes the same steps as
     * setDarkMode.
     */
    public void setLightMode () {
        if (!StatusBarModeUtils.isLightMode(this)) {
            statusBarTintEnabled = false;
            applyStatusBarColor(getStatusBarColor());
        }
    }

    protected void setupImmersion() {
        initImmersion(null,false);
        // The colour is applied only when the subclass keeps tinting enabled (the default is true)
        // and the bar is not already dark.
        boolean lightMode = isStatusBarTintEnabled() && !StatusBarModeUtils.isDarkMode(this);
        if (lightMode) {
            statusBarTintEnabled = false;
            applyStatusBarColor(getStatusBarColor());
        }


        // When softInputMode carries the resize bit, a root view that fits system windows has its
        // top margin set to zero.
        if ((getWindow().getAttributes().softInputMode &
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE) {
            View rootView = findViewById(getRootViewId());
            if (rootView != null && rootView.getFitsSystemWindows()) {
                // The cast requires the root view's layout params to be margin params; any other
                // type throws ClassCastException.
                ViewGroup.MarginLayoutParams contentParams =
                        (ViewGroup.MarginLayoutParams) rootView.getLayoutParams();
                contentParams.topMargin = 0;
                rootView.setLayoutParams(contentParams);
            }
        }
    }

    /**
     * Does nothing while statusBarUtils, which is inherited from the superclass, is null.
     */
    protected void applyStatusBarColor(int color) {
        if (statusBarUtils != null) {
            statusBarUtils.applyStatusBarColor(color);
        }
    }

    protected int getStatusBarColor() {
        return getResources().getColor(R.color.bg_status_bar);
    }

    @Override
    public int getStatusBarBgColor() {
        return getResources().getColor(R.color.title_bar_bg_day);
    }

    /**
     * overridePendingTransition does nothing in this class; use this method to apply
     * a transition anyway.
     */
    public void superOverridePendingTransition(int enterAnim, int exitAnim) {
        super.overridePendingTransition(enterAnim, exitAnim);
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
    }

    @Override
    public void finish() {
        // super.finish runs before the exit animation is set, because the platform expects
        // overridePendingTransition right after finish.
        super.finish();
        applyExitTransition();
        // For example, finishing a detail screen that is the only activity in its task, with both
        // classes set, starts the main activity. Finishing the main or splash screen itself starts
        // nothing.
        if (isTaskRoot() && mainActivityClass != null && splashActivityClass != null) {
            if (!getClass().equals(mainActivityClass) && !getClass().equals(splashActivityClass))
                startActivity(new Intent(this, mainActivityClass));
        }
    }

    protected void applyExitTransition() {
        ActivityTransitions.overrideExitTransition(this, getTransitionType());
    }

    @Override
    public int getRootViewId() {
        return R.id.activity_root_view;
    }

    @Override
    public void startActivity(Intent intent) {
        // Calls the superclass two-argument overload directly, so the override below does not run
        // and the callbacks fire only once.
        super.startActivity(intent, null);
        for (StartActivityCallback callback : startActivityCallbacks) {
            callback.onActivityStarted();
        }
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        super.startActivity(intent, options);
        for (StartActivityCallback callback : startActivityCallbacks) {
            callback.onActivityStarted();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy. If finishAllActivities has already cleared the map, remove
        // finds nothing.
        if (sAllActivities != null) {
            sAllActivities.remove(getClass().getCanonicalName() + "@" + System.identityHashCode(this));
        }
    }

    /**
     * if you want finish all activities for not remain back stack. just use it.
     */
    public static void finishAllActivities()
    {
        // Cleared so that finish() does not start the main activity again
        mainActivityClass = null;
        splashActivityClass = null;
        // finish does not touch the map, so keySet can be walked while activities finish. Entries
        // whose activity was collected are skipped, and the map is emptied afterwards because
        // onDestroy runs later.
        if (sAllActivities != null) {
            for (String key : sAllActivities.keySet()) {
                BaseActivity baseActivity = sAllActivities.get(key).get();
                if (baseActivity != null) {
                    baseActivity.finish();
                }
            }
            sAllActivities.clear();
        }
    }

    /**
     * Receives every permission result of the hosting activity, without the request code.
     */
    public interface PermissionResultCallback {

        void onPermissionsResult(String[] permissions, int[] grantResults);
    }

    public interface StartActivityCallback {
        // 只有用 startActivity(Intent) 而没有用 startActivityForResult(Intent, ...) 的才会回调
        void onActivityStarted();
    }
}
