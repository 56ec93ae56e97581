package com.wellavio.android.life.basefeed

/**
 * A feed adapter that can end its list with a footer row ("no more"), drawn with
 * getFooterLayoutRes() while isShowFooter().
 */
interface FooterSupport {
    fun setShowFooter(showFooter: Boolean)

    fun isShowFooter(): Boolean

    fun getFooterLayoutRes(): Int

    /** Turns the footer on or off; it shows from the next items the adapter gets. */
    fun refreshFooter(showFooter: Boolean) {
        setShowFooter(showFooter)
    }
}
