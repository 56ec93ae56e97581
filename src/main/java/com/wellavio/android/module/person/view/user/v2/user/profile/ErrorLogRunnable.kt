package com.wellavio.android.module.person.view.user.v2.user.profile

import com.wellavio.android.common.utils.ErrorLogger

/**
 * Wraps an error code and message so ErrorLogger.showMessage can be posted to the main thread as a
 * Runnable.
 */
internal class ErrorLogRunnable(private val code: Int, private val message: String?) : Runnable {

    override fun run() {
        ErrorLogger.INSTANCE.showMessage(code, message)
    }
}
