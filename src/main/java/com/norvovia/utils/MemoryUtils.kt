/*
 * Formats heap, system and native-heap figures in megabytes as plain text.
 */
package com.norvovia.utils

import android.app.ActivityManager
import android.content.Context
import android.os.Debug

/** Memory figures for the renderer-gone report. */
object MemoryUtils {
    fun getAppMemoryInfo(context: Context): String {
        val runtime = Runtime.getRuntime()
        // If the service cannot be obtained, info keeps its defaults and the report prints zeros.
        val info = ActivityManager.MemoryInfo()
        (context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)?.getMemoryInfo(info)
        // shr 20 divides bytes by 1,048,576, so 268,435,456 bytes prints as 256MB. Used heap is
        // total minus free.
        return "heap=${(runtime.totalMemory() - runtime.freeMemory()) shr 20}/${runtime.maxMemory() shr 20}MB\n" +
            "system avail=${info.availMem shr 20}MB total=${info.totalMem shr 20}MB low=${info.lowMemory}"
    }

    fun getWebViewMemoryUsage(webViewInfo: String): String =
        "$webViewInfo, native heap=${Debug.getNativeHeapAllocatedSize() shr 20}MB"
}
