package com.norvovia.utils

import kotlinx.coroutines.flow.MutableStateFlow

/** Switches the app reads at run time. */
object ConfigUtils {
    /** Who waits for a WeChat auth code: 3 while the authorization dialog does. */
    val mWxLoginGuidance = MutableStateFlow(0)

    /** Scan with the OpenCV scanner rather than the plain one. */
    val MOpenCVQRCode = MutableStateFlow(false)
}
