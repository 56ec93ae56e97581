/*
 * Request body that wraps a UserConfig to modify settings.
 */
package com.wellavio.android.module.settings.model

data class ModifyUserConfigRequest(var user_config: UserConfig)
