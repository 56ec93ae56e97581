/*
 * Holds an error code and optional message and hands them to ErrorLogger when the Runnable runs.
 */
package com.wellavio.android.module.person.view.subscribetopic

import com.wellavio.android.common.utils.ErrorLogger

class ErrorLogRunnable(val code : Int, val message : String?) : Runnable {
    override fun run() {
        ErrorLogger.INSTANCE.showMessage(code, message)
    }

}
