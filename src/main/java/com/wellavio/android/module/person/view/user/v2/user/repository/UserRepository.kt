/*
 * Keeps one MutableLiveData per user id for the life of the process and fills it from
 * PersonService responses. Callers take the LiveData from getUserLiveData, and any later fetchUser
 * for that id posts the new User into the same object.
 */
package com.wellavio.android.module.person.view.user.v2.user.repository

import android.arch.lifecycle.MutableLiveData
import com.bytedance.common.utility.Logger
import com.wellavio.android.model.thrift.pack_user.User
import com.wellavio.android.module.person.PersonService
import com.wellavio.android.tcache.callback.RequestCallback
import java.util.concurrent.ConcurrentHashMap

object UserRepository {
    val tag = "UserRepository"
    private val cache: ConcurrentHashMap<Long, MutableLiveData<User>> = ConcurrentHashMap()

    fun getUserLiveData(userId: Long, fetchFromServer: Boolean): MutableLiveData<User>? {
        // Creates the holder once per id; a fetchUser for an id never passed here finds no holder,
        // and its response is dropped.
        if (cache[userId] == null) {
            cache[userId] = MutableLiveData<User>()
        }
        if (fetchFromServer) {
            fetchUser(userId)
        }
        return cache[userId]
    }

    fun fetchUser(userId: Long) {
        PersonService.INSTANCHE.getUserInfo(userId, UserInfoCallback(userId))
    }

    private class UserInfoCallback(private val userId: Long) : RequestCallback<User> {
        override fun logEntry(user: User?, vararg args: Any?) {
            // Only publish the response if it belongs to the requested user
            if (user != null && userId.toString() == user.id) {
                cache[userId]?.postValue(user)
            } else {
                Logger.v(tag, "getUserInfo userId: $userId but response $user")
            }
        }

        override fun log(error: Int, msg: String?, vararg args: Any?) {
            Logger.e(tag, "getUserInf $userId fail, errorCode: $error | errorMsg: $msg")
        }
    }
}
