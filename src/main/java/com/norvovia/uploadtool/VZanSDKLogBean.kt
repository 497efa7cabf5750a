package com.norvovia.uploadtool

import android.os.Build

/** One event for the log sink, posted as JSON. */
data class VZanSDKLogBean(
    val eventType: Int? = null,
    val tpId: String? = null,
    val uid: String? = null,
    val msg: String? = null,
    val time: Long = System.currentTimeMillis(),
    val device: String = getDeviceInfo(),
    val chromeVersion: String? = systemChromeVersion,
) {
    companion object {
        private var systemChromeVersion: String? = null

        /** Keeps the Chrome version of the web view's user agent for the events that follow. */
        fun cacheSystemChromeVersion(userAgent: String?) {
            Regex("Chrome/([\\d.]+)").find(userAgent.orEmpty())?.let { systemChromeVersion = it.groupValues[1] }
        }

        fun getDeviceInfo(): String =
            "${Build.MANUFACTURER} ${Build.MODEL}, Android ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})"
    }
}
