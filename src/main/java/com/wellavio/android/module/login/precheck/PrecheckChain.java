/*
 * Runs an ordered list of conditions against a weakly held Context. check walks the steps in
 * insertion order and, at the first unsatisfied one, asks it to repair itself and returns false.
 * It returns true only when every step is satisfied, and false at once if the context is gone.
 */
package com.wellavio.android.module.login.precheck;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

/**
 * Precheck chain
 */
public class PrecheckChain {
    private WeakReference<Context> contextRef;

    private List<PrecheckStep> steps;

    public interface PrecheckStep {
        boolean isSatisfied();

        void repair(Context context);
    }

    public boolean check() {
        if (contextRef.get() == null) {
            return false;
        }
        for (PrecheckStep step : steps) {
            if (!step.isSatisfied()) {
                // Only one repair runs per call; later steps are examined on a later call to
                // check.
                step.repair(contextRef.get());
                return false;
            }
        }
        return true;
    }

    public static PrecheckChain create(Context context) {
        return new PrecheckChain(context);
    }

    public PrecheckChain addStep(PrecheckStep step) {
        steps.add(step);
        return this;
    }

    public PrecheckChain(Context context) {
        this.contextRef = new WeakReference<>(context);
        steps = new LinkedList<>();
    }
}
