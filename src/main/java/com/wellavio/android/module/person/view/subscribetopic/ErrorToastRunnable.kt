/*
 * Runnable that passes a stored error code and message to ErrorLogger.INSTANCE.showMessage when
 * run.
 */
package com.wellavio.android.module.person.view.subscribetopic

import com.wellavio.android.common.utils.ErrorLogger

class ErrorToastRunnable(private val code: Int, private val message: String?) : Runnable {

    override fun run() {
        ErrorLogger.INSTANCE.showMessage(this.code, this.message)
    }
}
