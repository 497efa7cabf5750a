package com.norvovia.utils

import app.share.SpUtils

/** Teen mode: while on, topic (live) pages are not opened. */
object TeenModeManager {
    private const val KEY = "teen_mode_open"

    fun isOpen(): Boolean = SpUtils.getString(KEY, "0") == "1"

    fun setOpen(open: Boolean) = SpUtils.putString(KEY, if (open) "1" else "0")
}
