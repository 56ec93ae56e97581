package com.wellavio.android.module.login.model

/**
 * One row of the country code list shown by CountryCodeAdapter.
 */
data class CountryPhonePrefix(val mCountryName: String, val mCountryThumName: String, val mCountryPhonePrefix: String)
