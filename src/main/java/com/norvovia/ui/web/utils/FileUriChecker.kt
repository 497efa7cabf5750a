/*
 * Checks the URIs picked for a web page and stops at the first one that fails. The content
 * resolver supplies each URI's MIME type, its reported size and, when needed, its stream. The
 * helper passed in parses count and size limits from the accept-type strings. The result is a
 * user-facing error message, or null when every URI passes or the scope stops being active.
 */
package com.norvovia.ui.web.utils

import android.content.ContentResolver
import android.net.Uri
import android.provider.OpenableColumns
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import media.MimeTypeUtils
import app.share.Logger

class FileUriChecker(
    private val uris: Array<Uri>,
    private val resolver: ContentResolver,
    private val videoType: String?,
    private val imageType: String?,
    private val captureOnly: Boolean,
    private val helper: H5FileChooserHelper
) {
    /**
     * Cancellation also returns null, so null alone does not mean success; the helper re-checks
     * its session after this returns.
     */
    fun check(scope: CoroutineScope): String? {
        var imageCount = 0
        var videoCount = 0
        uris.forEach { uri ->
            if (!scope.isActive) {
                return null
            }
            try {
                val mime = resolver.getType(uri)
                val isVideo = MimeTypeUtils.isVideo(mime)
                val isImage = MimeTypeUtils.isImage(mime)
                // 如果不是图片也不是视频，则返回
                if (!(isVideo || isImage)) {
                    return "无法识别文件类型，请重新选择"
                }
                val fileType = if (isVideo) videoType else imageType
                // 根据类型限制大小
                val sizeLimit = if (captureOnly) {
                    // Captured files get no size limit and skip the count check below.
                    null
                } else {
                    // A missing or zero size_ number falls back to 100 MB for video and 10 MB for
                    // images; the value is in megabytes.
                    helper.parseSize(
                        fileType.orEmpty(),
                        if (isVideo) H5FileChooserHelper.DEFAULT_VIDEO_SIZE else H5FileChooserHelper.DEFAULT_IMAGE_SIZE
                    )
                }
                // 视频、图片数量限制
                if (!captureOnly) {
                    if (fileType == null) {
                        return "请选择指定类型的文件"
                    }
                    // Counts are running totals per kind across the whole array: with count_3 in
                    // the image entry, the fourth image URI returns the limit message.
                    if (isVideo) {
                        videoCount++
                    } else {
                        imageCount++
                    }
                    // 获取超额数量
                    val count = if (isVideo) videoCount else imageCount
                    val countLimit: Int = helper.parseCount(fileType)
                    if (count > countLimit) {
                        return if (isVideo) "最多选择${countLimit}个视频" else "最多选择${countLimit}张图片"
                    }
                }

                // 获取文件大小
                val byteLimit: Long? = sizeLimit?.let { it * 1024L * 1024L }
                // A missing column, an empty cursor, a null or negative value, or any thrown error
                // leaves the size unknown.
                val actualSize = try {
                    resolver.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)?.use { cursor ->
                        val index = cursor.getColumnIndex(OpenableColumns.SIZE)
                        if (index < 0 || !cursor.moveToFirst() || cursor.isNull(index)) {
                            null
                        } else {
                            cursor.getLong(index).takeIf { it >= 0 }
                        }
                    }
                } catch (_: Throwable) {
                    null
                }
                // Example: a 12 MB image is 12,582,912 bytes against a 10,485,760-byte default
                // limit, so it is rejected without opening the file.
                if (byteLimit != null && actualSize != null && actualSize > byteLimit) {
                    return if (isVideo) {
                        "不支持发送超过${sizeLimit}M的视频"
                    } else {
                        "不支持发送超过${sizeLimit}M的图片"
                    }
                }

                // 获取 Uri 文件
                val inputStream = resolver.openInputStream(uri) ?: return "文件无法读取，请重新选择"
                inputStream.use { stream ->
                    // 有大小限制但未查到文件大小时，读取流统计大小
                    if (byteLimit != null && actualSize == null) {
                        // Without a reported size, the stream is counted in 8 KiB reads and
                        // reading stops once the total passes the limit, so at most limit plus one
                        // buffer is read.
                        val buffer = ByteArray(8 * 1024)
                        var sum = 0L
                        while (sum <= byteLimit && scope.isActive) {
                            val len = stream.read(buffer)
                            if (len < 0) {
                                break
                            }
                            sum += len
                        }
                        if (sum > byteLimit) {
                            return if (isVideo) "不支持发送超过${sizeLimit}M的视频" else "不支持发送超过${sizeLimit}M的图片"
                        }
                    }
                }
            } catch (e: Exception) {
                // An exception on any one URI rejects the whole selection.
                Logger.e(H5FileChooserHelper.LOG_TAG, "读取文件失败：${e.message}")
                return "文件无法读取，请重新选择"
            }
        }
        return null
    }

}
