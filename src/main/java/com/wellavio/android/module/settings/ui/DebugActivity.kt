/*
 * Debug screen that shows device, build and network details, copies any of them to the clipboard
 * on long press, and in debug builds lets a tester set an event-sending host and open a local test
 * schema. onCreate calls getPreviousPair, which wires the views, fills the labels through
 * showDeviceInfo and attaches the copy and reset handlers through bindLongClickListeners. Every
 * view lookup is forced with !!, so the layout from getLayoutId must contain all these ids. One
 * clickListener routes back, schema and host clicks by view id. The reset button rewrites the
 * stored "openudid" preference with its last character moved to the front, then shows a confirm
 * dialog whose positive button calls AppLog and runs "pm clear" on the app's own package.
 */
package com.wellavio.android.module.settings.ui

import android.Manifest
import android.accounts.Account
import android.accounts.AccountManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AlertDialog
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bytedance.common.utility.Logger
import com.bytedance.common.utility.StringUtils
import com.wellavio.android.auto.PersonService_Proxy
import com.wellavio.android.auto.SchemaService_Proxy
import com.wellavio.android.common.NcProperties
import com.wellavio.android.common.settings.SettingsKeys
import com.wellavio.android.common.ui.ToastManager
import com.wellavio.android.common.ui.slide.SlideActivity
import com.wellavio.android.common.utils.AppUtils
import com.wellavio.android.common.utils.NetworkUtils
import com.wellavio.android.common.utils.ShopAppHelper
import com.wellavio.android.module.settings.R
import com.wellavio.android.module.settings.SettingService
import com.ss.android.common.applog.AppLog
import com.ss.android.common.util.EventsSender
import com.ss.android.deviceregister.d_2
import com.ss.android.deviceregister.b.a.a.e
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.regex.Pattern

/**
 * Implementing OnLongClickListener lets the activity itself serve as the copy handler for every
 * info label.
 */
class DebugActivity : SlideActivity(), View.OnLongClickListener {

    override fun getLayoutId(): Int {
        return R.layout.activity_debug
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getPreviousPair()
    }

    /**
     * Negative-button handler with no body; the AlertDialog still dismisses itself when the button
     * is pressed.
     */
    private object NoOpClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
        }
    }

    /**
     * Casts the pressed view to TextView, which holds because bindLongClickListeners registers
     * only TextViews. Returning true consumes the long press, so no click follows it.
     */
    override fun onLongClick(view: View?): Boolean {
        val manager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val textView = view as TextView
        val clipData = ClipData.newPlainText(null, textView.text)
        manager.setPrimaryClip(clipData)
        ToastManager.showCentered(this, "copyed")
        return true
    }

    /**
     * The click listener for the schema trigger is attached in every build, but outside debug
     * builds its container is hidden, so it cannot be reached.
     */
    private fun getPreviousPair() {
        if (AppUtils.isDebug(this)) {
            findViewById<FrameLayout>(R.id.event_sender_holder)!!.visibility = View.VISIBLE
            findViewById<TextView>(R.id.event_host_ok)!!.setOnClickListener(clickListener)
            // The cast means the stored setting must be a String, or this line throws.
            val eventHostAddress = SettingService.INSTANCE.getValue(
                SettingsKeys.eventSendHost,
                SettingsKeys.eventSendHostFallback
            ) as String
            // An empty stored host leaves the field as it is.
            if (!TextUtils.isEmpty(eventHostAddress)) {
                findViewById<EditText>(R.id.event_host)!!.setText(eventHostAddress)
            }
        } else {
            findViewById<FrameLayout>(R.id.event_sender_holder)!!.visibility = View.GONE
        }
        findViewById<TextView>(R.id.tv_local_test_schema)!!.setOnClickListener(clickListener)
        if (!AppUtils.isDebug(this)) {
            findViewById<FrameLayout>(R.id.ll_local_test_schema)!!.visibility = View.GONE
        }
        findViewById<ImageView>(R.id.back)!!.setOnClickListener(clickListener)

        showDeviceInfo()

        bindLongClickListeners()
    }

    /**
     * Handles the host confirm button in three ways: a valid host:port is applied and saved, empty
     * input clears the setting, and anything else only shows an error toast and leaves the setting
     * unchanged.
     */
    private fun findPreviousActivity() {
        if (findViewById<EditText>(R.id.event_host)!! != null) {
            // The trim strips every character at or below a space, at both ends.
            val option = findViewById<EditText>(R.id.event_host)!!.editableText.toString().trim { it <= ' ' }
            val hostJudgePattern = Pattern.compile("^\\s*(.*?):(\\d+)\\s*$")
            val matcher = hostJudgePattern.matcher(option)
            if (matcher.matches()) {
                // Passes the host to EventsSender, calls a(true), then persists the host with
                // setLocalSettingValue.
                EventsSender.inst().a(option)
                EventsSender.inst().a(true)
                SettingService.INSTANCE.setLocalSettingValue(this, SettingsKeys.eventSendHost, option)
                ToastManager.showResId(this, R.string.event_host_tip_ok)
                return
            }
            // The empty string is passed to EventsSender and saved with a(false), which clears the
            // stored host.
            if (TextUtils.isEmpty(option)) {
                EventsSender.inst().a(option)
                EventsSender.inst().a(false)
                SettingService.INSTANCE.setLocalSettingValue(this, SettingsKeys.eventSendHost, option)
                ToastManager.showResId(this, R.string.event_host_tip_cancel)
                return
            }
            ToastManager.showResId(this, R.string.event_host_tip_error)
        }
    }

    /**
     * Passes the untrimmed field text to handleSchema with false. Any exception is printed and
     * swallowed, so bad input cannot crash the screen.
     */
    private fun releasePreviousActivity() {
        try {
            val schema = findViewById<EditText>(R.id.et_local_test_schema)!!.text.toString()
            SchemaService_Proxy.INSTANCE.handleSchema(this, schema, false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private val clickListener: View.OnClickListener = View.OnClickListener { view ->
        when (view.id) {
            R.id.back -> onBackPressed()
            R.id.tv_local_test_schema -> releasePreviousActivity()
            R.id.event_host_ok -> findPreviousActivity()
        }
    }

    /**
     * Joins values with "_". For example, brand "acme" and model "X1" show "acme_X1", and SDK 28
     * shows "API_28".
     */
    private fun showDeviceInfo() {
        findViewById<TextView>(R.id.did)!!.text = AppLog.l()
        findViewById<TextView>(R.id.uid)!!.text = PersonService_Proxy.INSTANCHE.myUserId.toString()

        findViewById<TextView>(R.id.build_info)!!.text =
                AppUtils.getUmengChannel(this) + "_" + AppUtils.getVersion(this)
        findViewById<TextView>(R.id.app_version)!!.text =
                ShopAppHelper.getDeviceId() + "_" + ShopAppHelper.getVersionCode()
        findViewById<TextView>(R.id.device_info)!!.text = Build.BRAND + "_" + Build.MODEL
        findViewById<TextView>(R.id.system_info)!!.text = "API_" + Build.VERSION.SDK_INT

        // SimpleDateFormat without a Locale uses the device's default locale. The pattern puts two
        // spaces between the date and the time.
        val dateFormat = SimpleDateFormat("yyyy.MM.dd  HH:mm")
        findViewById<TextView>(R.id.time_info)!!.text = dateFormat.format(Date())

        findViewById<TextView>(R.id.net_info)!!.text = NetworkUtils.getNetworkInfo(this)
        // Each underscore becomes a line break, so "main_abc123" shows on two lines. A missing
        // "git" key shows an empty label.
        findViewById<TextView>(R.id.git_info)!!.text = NcProperties.inst(this).getString("git", "").replace("_","\n")
    }

    /**
     * Registers the activity for long-press copy on all nine labels.
     */
    private fun bindLongClickListeners() {
        findViewById<TextView>(R.id.did)!!.setOnLongClickListener(this)
        findViewById<TextView>(R.id.uid)!!.setOnLongClickListener(this)

        findViewById<TextView>(R.id.build_info)!!.setOnLongClickListener(this)
        findViewById<TextView>(R.id.app_version)!!.setOnLongClickListener(this)
        findViewById<TextView>(R.id.device_info)!!.setOnLongClickListener(this)
        findViewById<TextView>(R.id.system_info)!!.setOnLongClickListener(this)
        findViewById<TextView>(R.id.time_info)!!.setOnLongClickListener(this)
        findViewById<TextView>(R.id.net_info)!!.setOnLongClickListener(this)
        findViewById<TextView>(R.id.git_info)!!.setOnLongClickListener(this)

        // resetOpenudid runs before the dialog appears, so the rewrite takes effect even if the
        // user then picks the negative button.
        findViewById<Button>(R.id.reset_did)!!.setOnClickListener {
            resetOpenudid()
            showResetDialog()
        }
    }

    /**
     * Cancel is disabled on both the builder and the dialog, and outside touches are ignored, so
     * only a button closes it. show() does not block, so findAppAccount and AppLog.a run right
     * away, before the user chooses.
     */
    private fun showResetDialog() {
        val alertDialog = AlertDialog.Builder(this)
            .setTitle("警告")
            .setMessage("会为你重新生成一个did")
            .setPositiveButton("确认") { _, _ ->
                val appLog = AppLog.getInstance(this)
                appLog.a(true)

                // A failure to start the "pm clear" process is printed and otherwise ignored.
                try {
                    val pmCommand = "pm clear $packageName"
                    Runtime.getRuntime().exec(pmCommand)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            .setNegativeButton("取消", NoOpClickListener)
            .setCancelable(false)
            .create()

        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.setCancelable(false)
        alertDialog.show()

        val account = findAppAccount()
        AppLog.a(applicationContext, account)
    }

    /**
     * Returns the account whose type equals the package name and whose name equals the app label.
     * It returns null when there is no match or the label is empty. It also returns null on any
     * Throwable, for example when labelRes is 0 and getString throws.
     */
    private fun findAppAccount(): Account? {

        var appAccount: Account? = null
        try {
            val manager = AccountManager.get(applicationContext)
            val accountType = applicationContext.packageName

            val resLabel = applicationContext.applicationInfo.labelRes
            val accountName = applicationContext.getString(resLabel)

            if (!TextUtils.isEmpty(accountName) && !TextUtils.isEmpty(accountType)) {

                val accounts = manager.getAccountsByType(accountType)

                for (account in accounts) {
                    if (account != null && accountName == account.name) {
                        appAccount = account
                        break
                    }
                }
            }

        } catch (throwable: Throwable) {
            Logger.e("error to get account")
            throwable.printStackTrace()
        }
        return appAccount
    }

    /**
     * Reads the current openudid, rotates it with changeString, and writes it back under
     * "openudid" in the prefs file named by a_2.c(). commit() writes synchronously. An empty
     * openudid is stored as "".
     */
    fun resetOpenudid() {
        val openudid = getOpenudid()

        val prefs = applicationContext?.getSharedPreferences(
            com.ss.android.deviceregister.a.a_2.c(),
            Context.MODE_PRIVATE
        )
        val editor = prefs?.edit()
        editor?.putString("openudid", changeString(openudid))
        editor?.commit()
    }

    /**
     * Calls the provider from e(...) and clears "install_id" to "". It logs the value read back,
     * which should show "iid:" with nothing after it. It then calls d_2 with the context and "13".
     */
    fun resetDid() {
        val provider = e(applicationContext)
        provider.a(com.ss.android.deviceregister.b.a.a.a_2(applicationContext))
        provider.c("device_id")
        provider.f("", "")

        val prefs = com.ss.android.deviceregister.a.a_2.a(applicationContext)
        val editor = prefs.edit()
        editor.putString("install_id", "")
        editor.commit()
        Logger.e(
            "get-did-info",
            "iid:" + prefs.getString("install_id", "")
        )
        d_2.a(applicationContext)

        d_2.a(applicationContext, "13")
        val telephonyManager =
            applicationContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

        // 校验权限
        if (ActivityCompat.checkSelfPermission(
                this as Context,
                Manifest.permission.READ_PHONE_STATE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Without READ_PHONE_STATE the method returns here, so the openudid rewrite and
            // d_2.i() below run only when the permission is granted.
            return
        } else {
            telephonyManager.deviceId
        }
        val openudid = getOpenudid()

        val sharedPrefs = applicationContext?.getSharedPreferences(
            com.ss.android.deviceregister.a.a_2.c(),
            Context.MODE_PRIVATE
        )
        val rewriteEditor = sharedPrefs?.edit()
        rewriteEditor?.putString("openudid", changeString(openudid))
        rewriteEditor?.commit()
        d_2.i()
    }

    /**
     * AppLog.a fills the map, and the "openudid" entry is taken from it. When that entry is null
     * or empty the result is "", so callers never receive null.
     */
    fun getOpenudid(): String {
        var retOpenudid = ""
        val params = HashMap<String, String?>()
        AppLog.a(params)

        val openudid = params["openudid"]
        if (!StringUtils.isEmpty(openudid)) {
            retOpenudid = openudid!!
        }

        return retOpenudid
    }

    /**
     * Moves the last character to the front: "abcd" becomes "dabc". Null yields "", and strings
     * shorter than two characters come back unchanged, so "x" stays "x". Applying it n times to a
     * string of length n restores the original.
     */
    fun changeString(tempStr: String?): String {
        var retStr = ""
        if (tempStr == null || tempStr.length < 2) {
            return tempStr?:""
        } else {
            retStr = StringBuilder().append(tempStr.substring(tempStr.length - 1, tempStr.length))
                .append(tempStr.substring(0, tempStr.length - 1)).toString()
        }

        return retStr
    }
}
