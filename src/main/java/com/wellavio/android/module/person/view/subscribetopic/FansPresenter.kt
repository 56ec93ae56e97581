/*
 * Connects the paged list presenter to PersonService fan data. refresh clears the stored fans for
 * userId, and each page request goes to getFans with a FixPageCallback whose type is the request
 * code.
 */
package com.wellavio.android.module.person.view.subscribetopic

import android.app.Activity
import com.wellavio.android.model.thrift.pack_user.User
import com.wellavio.android.module.person.PersonService
import com.wellavio.android.module.person.view.fixpage.FixPageCallback

class FansPresenter(override val activity: Activity, override val userId: Long) : BaseListPresenter<User>(activity = activity, userId = userId) {
    override fun clearData(userId: Long) {
        PersonService.INSTANCHE.clearFans(userId)
    }

    override fun fetchPage(cursor: Long, userId: Long, requestCode: Int) {
        PersonService.INSTANCHE.getFans(pageCursor, userId, object : FixPageCallback<User>(activity = activity, presenter = this@FansPresenter, type = requestCode) {})
    }
}
