package com.wellavio.android.common.settings;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a SettingsKeys field whose key is kept in the "necessary" settings store, loaded
 * synchronously at start-up (SettingService.initSettingKeyValues finds it by reflection).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PersistedSetting {
}
