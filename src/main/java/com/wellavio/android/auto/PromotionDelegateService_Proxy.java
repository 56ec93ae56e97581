/*
 * Forwards share-dialog calls to the promotion service's singleton through reflection. The
 * constructor resolves the class, its INSTANCE value and two methods once, and stores each Method
 * under a string key. The public methods hand their arguments to invoke with that key, which
 * returns quietly when no Method was stored.
 */
package com.wellavio.android.auto;

import android.content.Context;

import com.wellavio.android.model.PublishResult;
import com.wellavio.android.model.data.publish.PublishDraft;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Calls the promotion module's singleton through reflection. When the module is not there the
 * calls do nothing.
 */
public enum PromotionDelegateService_Proxy {
    INSTANCE;
    Class<?> cls = null;
    Map<String, Method> methodMap = new HashMap<>();
    Object impl = null;
    PromotionDelegateService_Proxy() {
        try {
            cls = Class.forName("com.wellavio.android.module.promotion.service.PromotionDelegateService");
            // Field.get ignores its argument for a static field. If the class or field is missing,
            // the exception skips both lookups below and leaves methodMap empty.
            impl = cls.getDeclaredField("INSTANCE").get(cls);
            // showShareDialog
            Method showShareDialogMethod = cls.getMethod("showShareDialog", Context.class, PublishResult.class, PublishDraft.class);
            methodMap.put("0", showShareDialogMethod);
            // closeShareDialog
            Method closeShareDialogMethod = cls.getMethod("closeShareDialog");
            // If this lookup throws, "0" is already stored, so showShareDialog still works while
            // closeShareDialog does nothing.
            methodMap.put("1", closeShareDialogMethod);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // showShareDialog
    public void showShareDialog(Context context, PublishResult publishResult, PublishDraft publishDraft) {
        invoke("0", context, publishResult, publishDraft);
    }

    // closeShareDialog
    public void closeShareDialog() {
        invoke("1");
    }

    private void invoke(String key, Object... args) {
        Method method = methodMap.get(key);
        if (method == null) {
            return;
        }
        try {
            // Exceptions from the target arrive wrapped in InvocationTargetException and are only
            // printed. An IllegalArgumentException for mismatched arguments is not caught and
            // reaches the caller.
            method.invoke(impl, args);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }
}
