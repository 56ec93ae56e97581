/*
 * Holds fixed share channel names, app identifiers and share type codes as companion values that
 * callers read statically.
 */
package com.wellavio.android.common

class ShareConfig {
    companion object {
        val weixinChannel = "weixin"
        val sinaWeiboChannel = "sina_weibo"
        val qzoneChannel = "qzone_sns"

        val wechatAppId = "YOUR_WECHAT_APP_ID"
        val qqAppId = "YOUR_QQ_APP_ID"
        val sinaAppId = "YOUR_WEIBO_APP_KEY"

        val shareTypeA = "356"
        val shareTypeB = "419"
        val shareTypeC = "420"
    }
}
