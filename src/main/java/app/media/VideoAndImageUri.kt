/*
 * Describes one picked media item with its URI, size, MIME type, name, isOriginal flag and
 * compressed video path.
 */
package app.media

import android.net.Uri

data class VideoAndImageUri @JvmOverloads constructor(
    val uri: Uri? = null,
    val isOriginal: Boolean? = false,
    val fileSize: Long? = 0,
    val videoCompressPath: String? = null,
    val mimeType: String? = null,
    val fileName: String? = null)
