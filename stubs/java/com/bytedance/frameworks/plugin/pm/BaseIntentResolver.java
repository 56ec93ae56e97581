/* Stand-in for the plugin framework (not served): only the members PluginPackageManagerProvider calls. */
package com.bytedance.frameworks.plugin.pm;

import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A small IntentResolver: registered filters are matched against an intent, one result per match. */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class BaseIntentResolver {
    private final List<IntentFilter> mFilters = new ArrayList<IntentFilter>();

    protected abstract Object newResult(IntentFilter filter, int match, int userId);

    /** Whether a match of this filter may still be added to the results gathered so far. */
    protected abstract boolean allowFilterResult(IntentFilter filter, List dest);

    protected abstract boolean isPackageForFilter(String packageName, IntentFilter filter);

    protected abstract IntentFilter[] newArray(int size);

    protected abstract void sortResults(List results);

    public void addFilter(IntentFilter filter) {
        synchronized (mFilters) {
            mFilters.add(filter);
        }
    }

    public void removeFilter(IntentFilter filter) {
        synchronized (mFilters) {
            mFilters.remove(filter);
        }
    }

    public List queryIntent(Intent intent, String resolvedType, boolean defaultOnly, int userId) {
        IntentFilter[] all;
        synchronized (mFilters) {
            all = mFilters.toArray(newArray(mFilters.size()));
        }
        return queryIntentFrom(intent, resolvedType, defaultOnly, new ArrayList(Collections.singletonList(all)), userId);
    }

    public List queryIntentFrom(Intent intent, String resolvedType, boolean defaultOnly, ArrayList listCut, int userId) {
        List results = new ArrayList();
        String pkg = intent.getPackage();
        for (Object array : listCut) {
            for (IntentFilter filter : (IntentFilter[]) array) {
                if (filter == null || (pkg != null && !isPackageForFilter(pkg, filter)) || !allowFilterResult(filter, results)) {
                    continue;
                }
                int match = filter.match(intent.getAction(), resolvedType, intent.getScheme(), intent.getData(),
                        intent.getCategories(), "BaseIntentResolver");
                if (match >= 0 && (!defaultOnly || filter.hasCategory(Intent.CATEGORY_DEFAULT))) {
                    Object r = newResult(filter, match, userId);
                    if (r != null) {
                        results.add(r);
                    }
                }
            }
        }
        sortResults(results);
        return results;
    }
}
