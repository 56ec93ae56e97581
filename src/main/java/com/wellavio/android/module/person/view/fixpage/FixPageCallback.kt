/*
 * Handles a page result for a list presenter. logEntry advances the presenter's page cursor for a
 * non-empty page, and log shows a centered load-failure toast. Both then send the data, or null,
 * with the given type through the presenter's UI handler.
 */
package com.wellavio.android.module.person.view.fixpage

import android.app.Activity
import com.wellavio.android.common.ui.ToastManager
import com.wellavio.android.module.person.R
import com.wellavio.android.module.person.view.subscribetopic.BaseListPresenter
import com.wellavio.android.tcache.callback.Logger2

open class FixPageCallback<T>(private val activity: Activity, private val presenter: BaseListPresenter<T>, private val type: Int) : Logger2<Collection<T>>() {

    override fun logEntry(data: Collection<T>?, vararg params: Any) {
        // only a non-empty page moves the cursor on
        if (data != null && data.size > 0) {
            presenter.pageCursor = presenter.pageCursor + 1
        }
        // Sent for null or empty data too, in which case the cursor stays put: cursor 3 with an
        // empty page stays 3, but with five items it becomes 4.
        presenter.sendMessage(presenter.uiHandler, data, type)
    }

    override fun log(code: Int, message: String?, vararg params: Any) {
        ToastManager.showCentered(activity!!, activity!!.getString(R.string.person_load_fail))
        presenter.sendMessage(presenter.uiHandler, null, type)
    }
}
