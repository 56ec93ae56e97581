/*
 * Value holder for one tab: a title, an int type, the Fragment subclass tied to it, and the Bundle
 * of arguments for it. All four fields are set only by the constructor, and three of them have
 * getters.
 */
package com.wellavio.android.common.ui.tab;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class TabItem {
    private Bundle arguments;
    private int type;
    private String title;
    private Class<? extends Fragment> fragmentClass;

    public TabItem(String title, int type, Class<? extends Fragment> fragmentClass, Bundle bundle) {
        this.type = type;
        this.title = title;
        this.fragmentClass = fragmentClass;
        this.arguments = bundle;
    }

    public int getType() {
        return type;
    }

    public Class<? extends Fragment> getFragmentClass() {
        return fragmentClass;
    }

    public Bundle getArguments() {
        return arguments;
    }

}
