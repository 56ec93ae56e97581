package com.wellavio.android.common.settings;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a SettingsKeys field whose key is a local setting: it survives the clean-up done before
 * server settings are applied (SettingService.initSettingKeyValues finds it by reflection).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface CachedSetting {
}
