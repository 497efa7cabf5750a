/*
 * Each instance writes to one named file, which is resolved on the first write. Writes through one
 * instance are serialized by its lock.
 */
package com.norvovia.utils

import appcontext.AppContextHolder
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Appends timestamped lines to a log file under `<cache>/Logs`. */
class LogFileOutputUtils(private val fileName: String) {

    private val file: File by lazy {
        val context = AppContextHolder.getContext()
        // Falls back to the internal cache when there is no external cache. mkdirs is harmless
        // when Logs already exists.
        File(context.externalCacheDir ?: context.cacheDir, "Logs").apply { mkdirs() }.resolve(fileName)
    }

    fun logD(message: String) = write("D", message)

    fun logE(message: String) = write("E", message)

    fun file(): File = file

    @Synchronized
    private fun write(level: String, message: String) {
        // Any formatting or I/O failure is dropped, so logging never throws.
        runCatching {
            val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(Date())
            file.appendText("$time $level $message\n")
        }
    }
}
