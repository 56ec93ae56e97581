/*
 * Holds optional timeline settings; null means none were supplied.
 */
package com.wellavio.android.module.settings.model

data class UserConfig(var timeline_config: TimelineConfig?)
