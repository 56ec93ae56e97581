/*
 * Maps an integer transition type to a pair of animation resources and applies them to an
 * activity, once when it enters and once when it leaves. Both methods return early on a null
 * activity. Both send any type other than 0, 1, 3, 4, 7 and 8 to the R.anim.none pair. Both route
 * BaseActivity instances through superOverridePendingTransition, because that class turns
 * overridePendingTransition into a no-op. BaseActivity calls the enter method from onCreate and
 * the exit method from finish with the same getTransitionType value, so each type pairs an entry
 * with its exit.
 */
package com.wellavio.android.common.ui;

import android.app.Activity;

import com.wellavio.android.common.R;

public class ActivityTransitions {

    public static void overrideEnterTransition(Activity activity, int transitionType) {
        if (activity == null) {
            return;
        }

        int enterAnim;
        int exitAnim;

        // Every case sets both locals, so neither is left unassigned when the call below runs.
        // Type 0 and type 7 differ only in using the delayed variants, and type 3 shares the none
        // pair with the default.
        switch (transitionType) {
            case 0: {
                enterAnim = R.anim.slide_in_right;
                exitAnim = R.anim.out_still;
            }
            break;

            case 7: {
                enterAnim = R.anim.slide_in_right_delay;
                exitAnim = R.anim.out_still_delay;
            }
            break;
            case 8: {
                enterAnim = R.anim.common_slide_down_to_up_in;
                exitAnim = R.anim.out_still;
            }
            break;

            case 1: {
                enterAnim = R.anim.fade_in;
                exitAnim = R.anim.fade_out;
            }
            break;

            case 3: {
                enterAnim = R.anim.none;
                exitAnim = R.anim.none;
            }
            break;

            case 4: {
                enterAnim = R.anim.anim_gallery_enter;
                exitAnim = R.anim.anim_gallery_enter;
            }
            break;

            default: {
                enterAnim = R.anim.none;
                exitAnim = R.anim.none;
            }
        }

        // A BaseActivity ignores overridePendingTransition, so the call has to go through
        // superOverridePendingTransition or the animation would be dropped.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).superOverridePendingTransition(enterAnim, exitAnim);
        } else {
            activity.overridePendingTransition(enterAnim, exitAnim);
        }
    }

    public static void overrideExitTransition(Activity activity, int transitionType) {
        if (activity == null) {
            return;
        }

        int enterAnim;
        int exitAnim;

        switch (transitionType) {
            // Types 0 and 7 share one exit pair, so the delay used on entry for type 7 is not
            // repeated on exit.
            case 0:
            case 7: {
                enterAnim = R.anim.in_still;
                exitAnim = R.anim.slide_out_right;
            }
            break;

            case 8: {
                // An enter resource of 0 asks the platform for no animation on the screen being
                // revealed, so only the leaving screen animates.
                enterAnim = 0;
                exitAnim = R.anim.common_slide_up_to_down_out;
            }
            break;

            case 1: {
                enterAnim = 0;
                exitAnim = R.anim.fade_out;
            }
            break;

            case 3: {
                enterAnim = R.anim.none;
                exitAnim = R.anim.none;
            }
            break;

            case 4: {
                enterAnim = 0;
                exitAnim = R.anim.anim_gallery_exit;
            }
            break;

            default: {
                enterAnim = R.anim.none;
                exitAnim = R.anim.none;
            }
        }

        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).superOverridePendingTransition(enterAnim, exitAnim);
        } else {
            activity.overridePendingTransition(enterAnim, exitAnim);
        }
    }
}
