/*
 * Shows two collapsible sections, a user agreement and a privacy policy, each made of a header
 * with an arrow icon and an IESWebView. onCreate registers the activity as click listener on both
 * header frames. onClick picks the section by view id and flips that section's state.
 */
package com.wellavio.android.module.settings.ui

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.bytedance.ies.web.jsbridge.IESWebView
import com.wellavio.android.common.ui.BaseActivity
import com.wellavio.android.module.settings.R

class AgreementActivity : BaseActivity(), View.OnClickListener {
    /**
     * Despite the names, true means the web view is hidden and the next click shows it.
     */
    private var agreementExpanded = true
    private var privacyExpanded = true

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.agreement_holder -> {
                if (agreementExpanded) {
                    findViewById<ImageView>(R.id.agrement_next)!!.setImageResource(R.drawable.ic_down)
                    findViewById<IESWebView>(R.id.agremment_content)!!.visibility = View.VISIBLE
                    // The page is loaded again on every expand, not only the first, because
                    // collapsing only hides the view.
                    findViewById<IESWebView>(R.id.agremment_content)!!
                        .loadUrl("https://static.example/ies/page/life/protocol.html")
                    agreementExpanded = false
                } else {
                    // Collapsing sets the web view to GONE so it takes no layout space, and
                    // switches the icon back to ic_up.
                    findViewById<ImageView>(R.id.agrement_next)!!.setImageResource(R.drawable.ic_up)
                    findViewById<IESWebView>(R.id.agremment_content)!!.visibility = View.GONE
                    agreementExpanded = true
                }
            }

            R.id.privacy_holder -> {
                if (privacyExpanded) {
                    findViewById<ImageView>(R.id.privacy_next)!!.setImageResource(R.drawable.ic_down)
                    findViewById<IESWebView>(R.id.privacy_content)!!.visibility = View.VISIBLE
                    findViewById<IESWebView>(R.id.privacy_content)!!
                        .loadUrl("https://static.example/ies/page/life/protocol.html")
                    privacyExpanded = false
                } else {
                    findViewById<ImageView>(R.id.privacy_next)!!.setImageResource(R.drawable.ic_up)
                    findViewById<IESWebView>(R.id.privacy_content)!!.visibility = View.GONE
                    privacyExpanded = true
                }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_user_agreement

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<FrameLayout>(R.id.privacy_holder)!!.setOnClickListener(this)
        findViewById<FrameLayout>(R.id.agreement_holder)!!.setOnClickListener(this)
    }
}
