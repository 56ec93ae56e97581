/* Stand-in for the internal UI kit library (not served): only the members this app calls. */
package com.bytedance.ies.uikit.base;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.ies.uikit.util.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base activity: tells registered LifeCycleMonitors about resume, pause, stop and destroy,
 * knows whether it is active, and colours the status bar.
 */
public class AbsActivity extends AppCompatActivity {
    protected StatusBarUtils statusBarUtils;
    private final List<LifeCycleMonitor> monitors = new ArrayList<>();
    private int statusBarBgColor = Color.BLACK;
    private boolean active;
    private boolean destroyed;

    public void registerLifeCycleMonitor(LifeCycleMonitor monitor) {
        if (monitor != null && !monitors.contains(monitor)) {
            monitors.add(monitor);
        }
    }

    public void unregisterLifeCycleMonitor(LifeCycleMonitor monitor) {
        monitors.remove(monitor);
    }

    /** Between onResume and onPause. */
    public boolean isActive() {
        return active;
    }

    /** True until the activity finishes or is destroyed. */
    public boolean isViewValid() {
        return !destroyed && !isFinishing();
    }

    /** A translucent window gets no status bar colour. */
    protected boolean isWindowTranslucent() {
        return false;
    }

    public void setStatusBarBgColor(int color) {
        statusBarBgColor = color;
        if (statusBarUtils != null) {
            statusBarUtils.applyStatusBarColor(color);
        }
    }

    public int getStatusBarBgColor() {
        return statusBarBgColor;
    }

    /** Id of the view that stands for the content root. */
    public int getRootViewId() {
        return android.R.id.content;
    }

    /**
     * Sets up status bar colouring. A given placeholder view is sized to the status bar height
     * (and shown) when the content runs under a translucent status bar.
     */
    protected void initImmersion(View statusBarPlaceholder, boolean underStatusBar) {
        statusBarUtils = new StatusBarUtils(this);
        if (!isWindowTranslucent()) {
            statusBarUtils.applyStatusBarColor(getStatusBarBgColor());
        }
        if (statusBarPlaceholder != null) {
            ViewGroup.LayoutParams lp = statusBarPlaceholder.getLayoutParams();
            if (lp != null) {
                lp.height = underStatusBar ? StatusBarUtils.getStatusBarHeight(this) : 0;
                statusBarPlaceholder.setLayoutParams(lp);
            }
            statusBarPlaceholder.setVisibility(underStatusBar ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        destroyed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
        for (LifeCycleMonitor monitor : new ArrayList<>(monitors)) {
            monitor.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        active = false;
        for (LifeCycleMonitor monitor : new ArrayList<>(monitors)) {
            monitor.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (LifeCycleMonitor monitor : new ArrayList<>(monitors)) {
            monitor.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        for (LifeCycleMonitor monitor : new ArrayList<>(monitors)) {
            monitor.onDestroy();
        }
        monitors.clear();
    }
}
