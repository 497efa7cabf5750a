/*
 * Opens the file lazily on first use and stores every value as a string; writes use apply, so they
 * reach disk asynchronously.
 */
package app.share

import android.content.Context
import appcontext.AppContextHolder

/** The app's key-value store in one SharedPreferences file. */
object SpUtils {
    private val prefs by lazy { AppContextHolder.getContext().getSharedPreferences("app_sp", Context.MODE_PRIVATE) }

    fun getString(key: String, default: String = ""): String = prefs.getString(key, default) ?: default

    fun putString(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    /**
     * A null value removes the key.
     */
    fun put(key: String, value: Any?) = putString(key, value?.toString())

    fun remove(key: String) = prefs.edit().remove(key).apply()
}
