/*
 * Holds one video download's metadata, target file path, status and byte counts. Status, key and
 * the two counters can change after creation, while the other fields stay fixed. total and
 * downloaded render the counters through formatSize for display.
 */
package com.norvovia.videoCache.utils

import database.DownloadStatus
import java.util.Locale

/** 一个视频下载任务；key 由页面给出，id 在本机唯一。 */
data class DownloadTask(
    val id: String,
    var key: String,
    val title: String = "",
    val cover: String = "",
    val liveName: String = "",
    val liveImg: String = "",
    val duration: String = "",
    val url: String,
    val filePath: String,
    var status: DownloadStatus = DownloadStatus.WAITING,
    val type: String = "",
    val createTime: Long = System.currentTimeMillis(),
    var downloadedBytes: Long = 0,
    var totalBytes: Long = 0,
) {
    /**
     * Computed on every read, so it always reflects the current totalBytes.
     */
    val total: String get() = formatSize(totalBytes)
    val downloaded: String get() = formatSize(downloadedBytes)

    fun updateKey(newKey: String) {
        key = newKey
    }

    companion object {
        /**
         * Uses binary units with two decimals and the US locale, so the decimal mark is a point.
         * For example, 1023 gives "1023B", 1536 gives "1.50KB" and 5,242,880 gives "5.00MB".
         */
        fun formatSize(bytes: Long): String = when {
            bytes >= 1L shl 30 -> String.format(Locale.US, "%.2fGB", bytes / (1L shl 30).toDouble())
            bytes >= 1L shl 20 -> String.format(Locale.US, "%.2fMB", bytes / (1L shl 20).toDouble())
            bytes >= 1L shl 10 -> String.format(Locale.US, "%.2fKB", bytes / (1L shl 10).toDouble())
            else -> "${bytes}B"
        }
    }
}
