/*
 * Shows the about screen as a SlideActivity: on create it sets the version label to "V" followed
 * by whatever AppUtils.getVersion returns, and makes the back icon call onBackPressed.
 */
package com.wellavio.android.module.settings.ui

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.wellavio.android.common.ui.slide.SlideActivity
import com.wellavio.android.common.utils.AppUtils
import com.wellavio.android.module.settings.R

class AboutActivity : SlideActivity() {

    override fun getLayoutId(): Int = R.layout.activity_about

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val versionName = findViewById<TextView>(R.id.tv_version)!!
        versionName.text = "V" + AppUtils.getVersion(this)

        val back = findViewById<ImageView>(R.id.back)!!
        back.setOnClickListener { onBackPressed() }
    }

}
