/*
 * Holds the shared MessageProvider; reading depend before assigning it throws.
 */
package com.mitanex.android.message

object MessageDepend {


    private lateinit var mDepend: MessageProvider

    var depend: MessageProvider
        get() = mDepend
        set(depend) {
            mDepend = depend
        }

}
