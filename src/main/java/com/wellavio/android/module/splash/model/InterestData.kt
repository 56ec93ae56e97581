/*
 * A payload wrapper whose options list, when null or empty, makes fetchInterest fall back to its
 * defaults.
 */
package com.wellavio.android.module.splash.model

import java.util.ArrayList

data class InterestData(
    var options: ArrayList<InterestBean>?
)
