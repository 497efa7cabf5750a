package com.norvovia.utils

import android.os.Build

object DeviceOsUtils {
    /** A Huawei or Honor device still running HarmonyOS over Android (not pure HarmonyOS NEXT). */
    fun isHuaweiNonPureHarmonyOs(): Boolean {
        val brand = (Build.MANUFACTURER + " " + Build.BRAND).lowercase()
        if ("huawei" !in brand && "honor" !in brand) return false
        return runCatching {
            Class.forName("com.huawei.system.BuildEx").getMethod("getOsBrand").invoke(null) == "harmony"
        }.getOrDefault(false)
    }
}
