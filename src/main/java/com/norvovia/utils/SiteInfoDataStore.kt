package com.norvovia.utils

import android.content.Context
import app.share.SpUtils

/** The site's theme colour, kept while the switch that fetched it is current. */
object SiteInfoDataStore {
    private const val KEY_THEME_COLOR = "site_theme_color"

    fun saveThemeColor(color: String, isCurrent: () -> Boolean) {
        if (isCurrent()) SpUtils.putString(KEY_THEME_COLOR, color)
    }

    /** The kept theme colour, read by init. */
    @Volatile
    var themeColor: String? = null
        private set

    /** Reads the kept site info once; the mine page calls it before showing the site. */
    fun init(context: Context) {
        if (themeColor == null) themeColor = SpUtils.getString(KEY_THEME_COLOR).ifEmpty { null }
    }
}
