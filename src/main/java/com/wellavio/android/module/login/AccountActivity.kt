/*
 * Shows which of three third-party platforms and which phone number are bound to the signed-in
 * account, and lets the user bind or unbind them. On create it fetches account info on a
 * background thread and posts the results to the main thread, where the row labels and the
 * mIsBind… and mHasMobileNumber flags are set. Each tap on a row reads those flags to choose
 * between a confirm-then-unbind dialog and launching an authorize screen, and every return from a
 * launched screen triggers a fresh fetch. A successful unbind resets that platform's flag and
 * label and removes it from the "platforms" entry of the "account_info" preferences, the same file
 * AuthAccountManager writes.
 */
package com.wellavio.android.module.login

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bytedance.sdk.account.a.e
import com.bytedance.sdk.account.a.f
import com.bytedance.sdk.account.c.c
import com.wellavio.android.common.ShareConfig
import com.wellavio.android.common.ui.dialog.AlertDialogBuilder
import com.wellavio.android.common.ui.slide.SlideActivity
import com.wellavio.android.module.concurrent.MainThreadHelper
import com.wellavio.android.module.login.view.mobile.MobileAccountActivity
import com.wellavio.android.module.login.view.third.QQAuthorizeActivity
import com.wellavio.android.module.login.view.third.WXAuthorizeActivity
import com.wellavio.android.module.login.view.third.WeiboAuthorizeActivity
import com.ss.android.socialbase.basenetwork.c_2
import b.a.a_2
import org.json.JSONObject

class AccountActivity : SlideActivity(), View.OnClickListener {
    private val TAG: String = "AccountActivity"
    /**
     * Appended to the request URL in getPreviousPair.
     */
    private val ACCOUNT_INFO_PATH = "passport/account/info"
    /**
     * The same preference file AuthAccountManager uses; its PLATFORMS_KEY entry holds a list in
     * List.toString form, such as "[x, y]".
     */
    private val PREF_NAME = "account_info"
    private val PLATFORMS_KEY = "platforms"
    private val MOBILE_KEY = "mobile_number"
    /**
     * Set to this at the top of onCreate, and used by unBindCallback to reach the preferences.
     */
    private var context: Context? = null
    private lateinit var accountPlatformAPI: f
    private lateinit var accountApi: e
    /**
     * These flags are set to true only from the fetched connects entries and to false only by a
     * successful unbind; onClick reads them to pick bind or unbind.
     */
    private var mIsBindWeixin: Boolean = false
    private var mIsBindQQ: Boolean = false
    private var mIsBindWeibo: Boolean = false
    private var mMobileNumber: String? = null
    /**
     * Gates every action in onClick: while false, taps on the platform and phone rows do nothing.
     */
    private var mHasMobileNumber: Boolean = false
    /**
     * Channel of the unbind last confirmed; unBindCallback uses it to decide which list entry,
     * flag and label to reset.
     */
    private var mUnbindSource: String? = null
    private var mPendingPlatform: String? = null
    /**
     * Loaded from preferences on the first successful unbind and then kept in memory, so later
     * unbinds edit this copy and rewrite the whole entry.
     */
    private var mPlatformsList: MutableList<String>? = null

    /**
     * One instance serves unbinds for all three platforms, so it learns the platform from
     * mUnbindSource rather than from the response.
     */
    private val unBindCallback = object : com.bytedance.sdk.account.a.a.a_2<com.bytedance.sdk.account.a.a.b_2>() {
        /**
         * 请求回调方法。
         * @param response SDK请求返回的数据。
         */

        override fun a(response: com.bytedance.sdk.account.a.a.b_2) {
            a_2.a(TAG).b("unbind has response is null ${response == null}")
            // When response.a is true the unbind is applied locally; otherwise response.c becomes
            // the toast text and no state changes.
            if (response.a) {
                a_2.a(TAG).b("unbind success,mUnbindSource is $mUnbindSource")
                com.wellavio.android.common.ui.ToastManager.showCentered(this@AccountActivity, "解除绑定成功")
                //解除了绑定把对应的平台从list中去除
                val preferences = context?.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                if (mPlatformsList == null) {
                    // Parses the stored toString form: "[x, y]" loses its brackets and spaces and
                    // splits on commas to [x, y]; an empty or missing entry splits to [""], which
                    // the filter turns into an empty list.
                    mPlatformsList = preferences?.getString(PLATFORMS_KEY, "")?.replace("[", "")?.replace("]", "")?.replace(" ", "")?.split(",")?.filter { it.isNotEmpty() }?.toMutableList()
                }
                mUnbindSource?.let {
                    // remove does nothing when the channel is absent, and the flag and label below
                    // are reset either way.
                    mPlatformsList?.remove(it)
                }
                val editor = preferences?.edit()
                editor?.let {
                    // Writes the list back in the form that the parse above reads: removing x from
                    // [x, y] stores "[y]", and an emptied list stores "[]".
                    it.putString(PLATFORMS_KEY, mPlatformsList.toString())
                    it.apply()
                }
                // Only these three channels reset a row; any other value leaves flags and labels
                // untouched.
                when (mUnbindSource) {
                    ShareConfig.qzoneChannel -> {
                        mIsBindQQ = false
                        findViewById<TextView>(R.id.qq_bind)!!.text = "未绑定"
                    }
                    ShareConfig.weixinChannel -> {
                        mIsBindWeixin = false
                        findViewById<TextView>(R.id.weixin_bind)!!.text = "未绑定"
                    }
                    ShareConfig.sinaWeiboChannel -> {
                        mIsBindWeibo = false
                        findViewById<TextView>(R.id.weibo_bind)!!.text = "未绑定"
                    }
                }
            } else {
                com.wellavio.android.common.ui.ToastManager.showCentered(this@AccountActivity, response.c)
            }

        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_account
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        context = this
        super.onCreate(savedInstanceState)
        // accountPlatformAPI must be assigned before any click, because the unbind dialogs call
        // it.
        accountPlatformAPI = c.b(this)
        accountApi = c.a(this)
        // Listeners are attached while the fetch is still running; until its results are posted
        // every flag is false, so platform taps do nothing.
        getPreviousPair()
        val mBack = findViewById<ImageView>(R.id.back)!!
        mBack.setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.qq_holder)!!.setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.weixin_holder)!!.setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.weibo_holder)!!.setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.phone_holder)!!.setOnClickListener(this)
    }

    /**
     * Starts a new thread on every call, so each return from a launched screen spawns another
     * fetch. The reply is expected to be JSON whose "message" is "success" and whose "data" object
     * holds "mobile" and a "connects" array of objects with "platform" and "screen_name"; any
     * other message, or a missing data object, leaves the screen unchanged.
     */
    private fun getPreviousPair() {
        val thread = Thread(object : Runnable {
            override fun run() {
                try {
                val response = c_2.a("https://api.example/$ACCOUNT_INFO_PATH").p()
                a_2.a(TAG).b("get account info,response is null ${response == null}")
                val data = JSONObject(response)
                val message = data.optString("message")
                if (message == "success") {
                    a_2.a(TAG).b("get account info success")
                    val resultObject = data.optJSONObject("data")
                    if (resultObject != null) {
                        // Only the parsing runs on the worker thread; fields and views are written
                        // inside this posted runnable, on the main thread, where onClick also
                        // reads them.
                        MainThreadHelper.runOnMainThread(object : Runnable {
                            override fun run() {
                                val mobileNumber = resultObject.optString("mobile")
                                // The label is set to the returned value, which is empty when no
                                // number is bound.
                                if (mobileNumber != null && !TextUtils.isEmpty(mobileNumber)) {
                                    findViewById<TextView>(R.id.phone_bind)!!.text = mobileNumber
                                } else {
                                    findViewById<TextView>(R.id.phone_bind)!!.text = mobileNumber
                                }
                                mMobileNumber = mobileNumber
                                // optString returns "" rather than null for a missing key, and an
                                // empty number means no phone is bound.
                                mHasMobileNumber = !TextUtils.isEmpty(mobileNumber)
                                val connects = resultObject.optJSONArray("connects")
                                if (connects != null) {
                                    val length = connects.length()
                                    // Entries whose platform matches none of the three channels
                                    // are skipped, and a platform absent from connects keeps
                                    // whatever flag and label it already had.
                                    for (i in 0 until length) {
                                        val member = connects.getJSONObject(i)
                                        when (member.optString("platform")) {
                                            ShareConfig.qzoneChannel -> {
                                                mIsBindQQ = true
                                                findViewById<TextView>(R.id.qq_bind)!!.text = member.optString("screen_name")
                                            }
                                            ShareConfig.weixinChannel -> {
                                                mIsBindWeixin = true
                                                findViewById<TextView>(R.id.weixin_bind)!!.text = member.optString("screen_name")
                                            }
                                            ShareConfig.sinaWeiboChannel -> {
                                                mIsBindWeibo = true
                                                findViewById<TextView>(R.id.weibo_bind)!!.text = member.optString("screen_name")
                                            }
                                        }
                                    }
                                }
                            }
                        })
                    }
                }
                } catch (e: Exception) {
                    // Any failure in the request or in the top-level parsing ends the thread here,
                    // and the screen keeps its previous state.
                    a_2.a(TAG).b("get account info failed ${e.message}")
                }
            }
        })
        thread.start()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.back -> finish()

            R.id.qq_holder -> {
                if (mIsBindQQ && mHasMobileNumber) {//需要平台已绑定且手机号也绑定了的时候才可以
                    // Confirming sends the unbind for this channel through accountPlatformAPI with
                    // the shared unBindCallback; cancel only closes the dialog.
                    AlertDialogBuilder(this, R.style.CustomAlertDialog).setMessage(getString(R.string.unbind_qq_tip)).setPositiveButton(R.string.label_yes, object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            accountPlatformAPI.a(ShareConfig.qzoneChannel, unBindCallback)
                            // Assigned just after the request is sent; unBindCallback reads it to
                            // know which row to reset.
                            mUnbindSource = ShareConfig.qzoneChannel
                        }
                    }).setNegativeButton(R.string.cancel_not_follow, null).show()
                } else if (!mIsBindQQ && mHasMobileNumber) {
                    val intent = Intent(this, QQAuthorizeActivity::class.java)
                    intent.putExtra("platform", ShareConfig.qzoneChannel)
                    intent.putExtra("bundle_request_type", 2)
                    intent.putExtra("action_source", "settings")
                    // Request code 100 is shared by all three platforms; onActivityResult ignores
                    // it and simply fetches again.
                    startActivityForResult(intent, 100)
                    mPendingPlatform = ShareConfig.qzoneChannel
                }
            }
            // Same rules as the QQ row, applied to the Weixin channel.
            R.id.weixin_holder -> {
                if (mIsBindWeixin && mHasMobileNumber) {//需要平台已绑定且手机号也绑定了的时候才可以
                    AlertDialogBuilder(this, R.style.CustomAlertDialog).setMessage(getString(R.string.unbind_weixin_tip)).setPositiveButton(R.string.label_yes, object : DialogInterface.OnClickListener {
                        /**
                         * This method will be invoked when a button in the dialog is clicked.
                         *
                         * @param dialog The dialog that received the click.
                         * @param which The button that was clicked (e.g.
                         * [Dialog.BUTTON1]) or the position
                         * of the item clicked.
                         */

                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            accountPlatformAPI.a(ShareConfig.weixinChannel, unBindCallback)
                            mUnbindSource = ShareConfig.weixinChannel
                        }
                    }).setNegativeButton(R.string.cancel_not_follow, null).show()
                } else if (!mIsBindWeixin && mHasMobileNumber) {
                    val intent = Intent(this, WXAuthorizeActivity::class.java)
                    intent.putExtra("platform", ShareConfig.weixinChannel)
                    intent.putExtra("action_source", "settings")
                    intent.putExtra("bundle_request_type", 2)
                    startActivityForResult(intent, 100)
                    mPendingPlatform = ShareConfig.weixinChannel
                }
            }
            // Same rules as the QQ row, applied to the Weibo channel.
            R.id.weibo_holder -> {
                if (mIsBindWeibo && mHasMobileNumber) {//需要平台已绑定且手机号也绑定了的时候才可以
                    AlertDialogBuilder(this, R.style.CustomAlertDialog).setMessage(getString(R.string.unbind_weibo_tip)).setPositiveButton(R.string.label_yes, object : DialogInterface.OnClickListener {
                        /**
                         * This method will be invoked when a button in the dialog is clicked.
                         *
                         * @param dialog The dialog that received the click.
                         * @param which The button that was clicked (e.g.
                         * [Dialog.BUTTON1]) or the position
                         * of the item clicked.
                         */

                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            accountPlatformAPI.a(ShareConfig.sinaWeiboChannel, unBindCallback)
                            mUnbindSource = ShareConfig.sinaWeiboChannel
                        }
                    }).setNegativeButton(R.string.cancel_not_follow, null).show()
                } else if (!mIsBindWeibo && mHasMobileNumber) {
                    val intent = Intent(this, WeiboAuthorizeActivity::class.java)
                    intent.putExtra("platform", ShareConfig.sinaWeiboChannel)
                    intent.putExtra("bundle_request_type", 2)
                    intent.putExtra("action_source", "settings")
                    startActivityForResult(intent, 100)
                    mPendingPlatform = ShareConfig.sinaWeiboChannel
                }
            }
            R.id.phone_holder -> {
                //首先判断是否已绑定
                if (mHasMobileNumber) {
                    // Confirming opens MobileAccountActivity in unbind mode with the current
                    // number and request code 1; no unbind request is sent from this screen.
                    AlertDialogBuilder(this, R.style.CustomAlertDialog).setMessage(R.string.unbind_phone_tip).setPositiveButton(R.string.label_yes, object : DialogInterface.OnClickListener {
                        /**
                         * This method will be invoked when a button in the dialog is clicked.
                         *
                         * @param dialog The dialog that received the click.
                         * @param which The button that was clicked (e.g.
                         * [Dialog.BUTTON1]) or the position
                         * of the item clicked.
                         */

                        override fun onClick(dialog: DialogInterface?, which: Int) {

                            val intent = Intent(this@AccountActivity, MobileAccountActivity::class.java)
                            intent.putExtra("is_unbind", true)
                            intent.putExtra("phone_number", mMobileNumber)
                            startActivityForResult(intent, 1)
                        }
                    }).setNegativeButton(R.string.cancel_not_follow, null).show()
                }
            }
        }

    }

    /**
     * Runs for every request code and result code, including a cancelled screen, so every return
     * refreshes the bindings.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        //重新刷新界面
        getPreviousPair()
    }

    companion object {
        /**
         * Launches with no extras; all state on the screen comes from the fetch in onCreate.
         */
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, AccountActivity::class.java))
        }
    }
}
