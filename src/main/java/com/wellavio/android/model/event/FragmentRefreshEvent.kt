/*
 * Wraps a support-library Fragment reference; equality follows that Fragment's equals.
 */
package com.wellavio.android.model.event

import android.support.v4.app.Fragment

data class FragmentRefreshEvent(val curFragment : Fragment)
