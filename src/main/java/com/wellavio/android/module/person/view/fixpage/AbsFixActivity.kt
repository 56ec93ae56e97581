/*
 * Base activity for single-fragment pages. It reads a positive userId from the launching intent,
 * sets up the title bar, and then adds the fragment named by the subclass into the container.
 * Subclasses supply only the title string resource and the fragment class name.
 */
package com.wellavio.android.module.person.view.fixpage

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.wellavio.android.common.ui.slide.SlideActivity
import com.wellavio.android.module.person.R

abstract class AbsFixActivity : SlideActivity() {
    /**
     * Stays 0 until onCreate reads the extra; FansFragment reads it to choose its empty text.
     */
    var userId = 0L

    override fun getLayoutId(): Int {
        return R.layout.activity_subscribe_topic
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        userId = intent.getLongExtra("userId", 0L)
        // A missing or non-positive id closes the page before any view is set up or any fragment
        // is added.
        if (userId <= 0) {
            finish()
            return
        }
        setupViews()
        addFragment()
    }

    private fun addFragment() {
        var fm = supportFragmentManager
        var ft = fm.beginTransaction()
        // Fragment.instantiate builds the fragment from its class name by reflection, so that
        // class needs a public no-argument constructor.
        var fragment = Fragment.instantiate(this, getFragmentName())
        ft.add(R.id.fl_container, fragment)
        ft.commit()
    }


    private fun setupViews() {
        var backView = findViewById<ImageView>(R.id.iv_back)!!
        backView.setOnClickListener(backClickListener)
        backView.visibility = View.VISIBLE
        var titleView = findViewById<TextView>(R.id.tv_title)!!
        titleView.visibility = View.VISIBLE
        titleView.setText(getTitleNameId())
        // The right-side controls are hidden with INVISIBLE, so they keep their space in the
        // layout.
        findViewById<ImageView>(R.id.iv_right_btn)!!.visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.iv_right_btn_sec)!!.visibility = View.INVISIBLE
        findViewById<TextView>(R.id.tv_right_text)!!.visibility = View.INVISIBLE
    }

    private val backClickListener = View.OnClickListener {
        when (it.id) {
            R.id.iv_back -> {
                finish()
            }
        }
    }

    abstract fun getTitleNameId(): Int


    abstract fun getFragmentName(): String

}
