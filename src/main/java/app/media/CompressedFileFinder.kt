/*
 * Looks up on the IO dispatcher a compressed copy of a media file, building its expected name
 * inside the compress folder and returning the path only if that file exists.
 */
package app.media

import android.net.Uri

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object CompressedFileFinder {
    const val COMPRESS_FOLDER_NAME = "VideoCompress"
    const val COMPRESS_FILE_PREFIX = "Compress_"

    /**
     * 根据源文件URI查找对应的压缩文件
     * 
     * @param uri 源文件URI
     * @return 压缩文件路径，如果不存在或未压缩则返回null
     */
    suspend fun findCompressedFile(uri: Uri?): String? = withContext(Dispatchers.IO) {
        if (uri == null) return@withContext null
        try {
            val fileName = MediaFileUtils.getFileName(uri)
            val filePath = MediaFileUtils.getFilePath(uri)

            if (filePath.isNullOrEmpty() || !filePath.contains(".")) return@withContext null

            val lastDotIndex = filePath.lastIndexOf(".")
            if (lastDotIndex < 0 || lastDotIndex >= filePath.length) return@withContext null
            // The extension keeps its dot: for a path ending in clip.mp4 this gives .mp4, so the
            // name sought is Compress_ + fileName + .mp4.
            val fileType = filePath.substring(lastDotIndex)

            val compressDir = MediaFileUtils.getFolderPath(COMPRESS_FOLDER_NAME)
            val compressedFile = File(compressDir, "${COMPRESS_FILE_PREFIX}${fileName}${fileType}")

            if (compressedFile.exists()) {
                compressedFile.path
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
    }
}
