/*
 * Persists splash and guide state in two private SharedPreferences files. splash_info holds the
 * launch day and counts, display duration, start and end timestamps, scheme, image URI and local
 * path, while guide_info holds the splash id and the guide-shown flag. Every getter reopens its
 * file and returns a default when the key is absent. Every setter writes one key with apply(),
 * which updates the in-memory copy at once and saves to disk in the background, so a getter called
 * right after a setter already sees the new value.
 */
package com.wellavio.android.module.splash.model

import android.annotation.SuppressLint
import android.content.Context
import com.wellavio.android.common.AppContext

//数据层，持久化信息
@SuppressLint("StaticFieldLeak")
object SplashModel {
    /**
     * The application context is kept for the object's lifetime and read when SplashModel is first
     * accessed, so AppContext must be ready before then.
     */
    private val mContext: Context = AppContext.getApplicationContext()
    /**
     * Lives in guide_info rather than splash_info, matching setSplashID; an unset id reads as an
     * empty string.
     */
    fun getSplashID(): String {
        return mContext.getSharedPreferences("guide_info", Context.MODE_PRIVATE)
            .getString("splash_id", "") ?: ""
    }

    fun getLastLaunchDay(): Long {
        return mContext.getSharedPreferences("splash_info", Context.MODE_PRIVATE)
            .getLong("last_launch_day", 0)
    }

    fun getTodayLaunchTimes(): Int {
        return mContext.getSharedPreferences("splash_info", Context.MODE_PRIVATE)
            .getInt("launch_times", 0)
    }

    /**
     * Falls back to 3 until setLaunchDuration stores another value; all the other numeric getters
     * fall back to 0.
     */
    fun getLaunchDuration(): Int {
        return mContext.getSharedPreferences("splash_info", Context.MODE_PRIVATE)
            .getInt("launch_duration", 3)
    }

    fun getLaunchTotalTime(): Int {
        return mContext.getSharedPreferences("splash_info", Context.MODE_PRIVATE)
            .getInt("total_launch_time", 0)
    }

    fun getStartTimestamp(): Long {
        return mContext.getSharedPreferences("splash_info", Context.MODE_PRIVATE)
            .getLong("start_timestamp", 0)
    }

    fun getEndTimestamp(): Long {
        return mContext.getSharedPreferences("splash_info", Context.MODE_PRIVATE)
            .getLong("end_timestamp", 0)
    }

    fun getScheme(): String {
        return mContext.getSharedPreferences("splash_info", Context.MODE_PRIVATE)
            .getString("scheme", "") ?: ""
    }

    fun getImageUri(): String {
        return mContext.getSharedPreferences("splash_info", Context.MODE_PRIVATE)
            .getString("image_uri", "") ?: ""
    }

    fun getLocalPath(): String {
        return mContext.getSharedPreferences("splash_info", Context.MODE_PRIVATE)
            .getString("local_path", "") ?: ""
    }

    /**
     * Reads guide_exist, which stays false until setGuideShown(true) is called.
     */
    fun isGuideShown(): Boolean {
        return mContext.getSharedPreferences("guide_info", Context.MODE_PRIVATE)
            .getBoolean("guide_exist", false)
    }

    /**
     * Stores whatever Long the caller passes; getLastLaunchDay returns 0 until this has been
     * called once.
     */
    fun setLastLaunchDay(date: Long) {
        mContext.getSharedPreferences("splash_info", Context.MODE_PRIVATE)
            .edit().putLong("last_launch_day", date).apply()
    }

    fun setStartTimestamp(timestamp: Long) {
        mContext.getSharedPreferences("splash_info", Context.MODE_PRIVATE)
            .edit().putLong("start_timestamp", timestamp).apply()
    }

    fun setEndTimestamp(timestamp: Long) {
        mContext.getSharedPreferences("splash_info", Context.MODE_PRIVATE)
            .edit().putLong("end_timestamp", timestamp).apply()
    }

    fun setScheme(scheme: String) {
        mContext.getSharedPreferences("splash_info", Context.MODE_PRIVATE)
            .edit().putString("scheme", scheme).apply()
    }

    fun setImageUri(uri: String) {
        mContext.getSharedPreferences("splash_info", Context.MODE_PRIVATE)
            .edit().putString("image_uri", uri).apply()
    }

    fun setLocalPath(path: String) {
        mContext.getSharedPreferences("splash_info", Context.MODE_PRIVATE)
            .edit().putString("local_path", path).apply()
    }

    fun setLaunchDuration(time: Int) {
        mContext.getSharedPreferences("splash_info", Context.MODE_PRIVATE)
            .edit().putInt("launch_duration", time).apply()
    }

    /**
     * Overwrites the count with the given value rather than adding to it, so the caller does any
     * incrementing.
     */
    fun setTodayLaunchTimes(times: Int) {
        mContext.getSharedPreferences("splash_info", Context.MODE_PRIVATE)
            .edit().putInt("launch_times", times).apply()
    }

    fun setLaunchTotalTime(time: Int) {
        mContext.getSharedPreferences("splash_info", Context.MODE_PRIVATE)
            .edit().putInt("total_launch_time", time).apply()
    }

    fun setSplashID(id: String) {
        mContext.getSharedPreferences("guide_info", Context.MODE_PRIVATE)
            .edit().putString("splash_id", id).apply()
    }

    fun setGuideShown(shown: Boolean) {
        mContext.getSharedPreferences("guide_info", Context.MODE_PRIVATE)
            .edit().putBoolean("guide_exist", shown).apply()
    }
}
