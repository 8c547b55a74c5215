/*
 * Wraps one private SharedPreferences file behind a single shared instance. Typed getters fall
 * back to defaults, and setters write through apply, which updates memory at once and reaches disk
 * later.
 */
package utils

import android.content.Context
import android.content.SharedPreferences
import com.live.voice_room.app.App

/** The app's key-value settings, kept in SharedPreferences. */
class PreferenceStore private constructor() {

    val prefs: SharedPreferences
        get() = App.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE)

    /**
     * A missing key and a stored null both yield defValue, so callers never get null.
     */
    fun getString(key: String, defValue: String = ""): String = prefs.getString(key, null) ?: defValue

    fun putString(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    fun getBoolean(key: String, defValue: Boolean = false): Boolean = prefs.getBoolean(key, defValue)

    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    companion object {
        private const val NAME = "app_prefs"
        private val store = PreferenceStore()

        @JvmStatic
        fun getInstance(): PreferenceStore = store
    }
}
