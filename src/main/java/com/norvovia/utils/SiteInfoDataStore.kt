package com.norvovia.utils

import app.share.SpUtils

/** The site's theme colour, kept while the switch that fetched it is current. */
object SiteInfoDataStore {
    private const val KEY_THEME_COLOR = "site_theme_color"

    fun saveThemeColor(color: String, isCurrent: () -> Boolean) {
        if (isCurrent()) SpUtils.putString(KEY_THEME_COLOR, color)
    }
}
