/*
 * Config response payload; user_config may be null.
 */
package com.wellavio.android.module.settings.model

data class UserConfigResponse(var user_config: UserConfig?)
