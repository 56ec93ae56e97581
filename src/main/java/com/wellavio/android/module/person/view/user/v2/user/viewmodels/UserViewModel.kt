/*
 * Exposes a user's data to the UI as LiveData by passing the id and the refresh flag straight to
 * UserRepository, which does the loading.
 */
package com.wellavio.android.module.person.view.user.v2.user.viewmodels

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.LiveData
import com.wellavio.android.model.thrift.pack_user.User
import com.wellavio.android.module.person.view.user.v2.user.repository.UserRepository

class UserViewModel(application: Application) : AndroidViewModel(application){


    fun getUserLiveData(userId: Long, refresh: Boolean): LiveData<User> {
        // The !! turns a null repository result into a NullPointerException here, so observers
        // never receive a null LiveData.
        return UserRepository.getUserLiveData(userId, refresh)!!
    }

}
