package com.vellevik.lib_base.base

import android.app.Activity
import androidx.core.view.WindowCompat

/** Draws the page under the system bars, with dark (true) or light (false) bar icons. */
fun configureSystemBars(activity: Activity, lightStatusBar: Boolean, lightNavigationBar: Boolean) {
    WindowCompat.setDecorFitsSystemWindows(activity.window, false)
    WindowCompat.getInsetsController(activity.window, activity.window.decorView).apply {
        isAppearanceLightStatusBars = lightStatusBar
        isAppearanceLightNavigationBars = lightNavigationBar
    }
}
