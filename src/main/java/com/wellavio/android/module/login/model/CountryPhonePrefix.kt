/*
 * Holds one country's name, thum name and phone prefix; JvmName gives Java callers getters without
 * the m prefix.
 */
package com.wellavio.android.module.login.model

data class CountryPhonePrefix(@get:JvmName("getCountryName") val mCountryName: String,
                              @get:JvmName("getCountryThumName") val mCountryThumName: String,
                              @get:JvmName("getCountryPhonePrefix") val mCountryPhonePrefix: String)
