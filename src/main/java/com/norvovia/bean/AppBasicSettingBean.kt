package com.norvovia.bean

/** The app's basic setting: login method and the top-bar switches. */
data class AppBasicSettingBean(
    val loginMethod: Int = -1,
    val topTabSwitchZbOpen: Int = -1,
    val topScanOpen: Int = -1,
) {
    /** -1 means unset: the caller's default applies. */
    fun shouldShowTopScan(default: Boolean): Boolean = if (topScanOpen == -1) default else topScanOpen == 1
}
