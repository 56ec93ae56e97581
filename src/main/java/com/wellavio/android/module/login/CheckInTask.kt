/*
 * Runs on whatever thread TaskManager provides, checks the user's id through AccountNetworkHelper,
 * and reports the success flag and full result to the optional callback on that same thread.
 */
package com.wellavio.android.module.login

import com.wellavio.android.module.login.model.LoginUser
import b.a.a_2

internal class CheckInTask(private val user: LoginUser, private val callback: AuthAccountManager.CheckInCallback?) : Runnable {

    override fun run() {
        val modelResult = AccountNetworkHelper.INSTANCE.checkIn(user.userId)
        val isSuccess = modelResult.isSuccess
        if (callback != null) {
            callback.onResult(isSuccess, modelResult)
        }
        a_2.a(AccountNetworkHelper.INSTANCE.tag).b("check-in result $isSuccess")
    }
}
