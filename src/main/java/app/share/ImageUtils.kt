package app.share

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream
import java.io.File

/** Bitmaps to files and to the small JPEG bytes WeChat takes as a thumbnail (at most 64 KB). */
object ImageUtils {
    private const val MAX_THUMB_BYTES = 64 * 1024

    fun saveToFile(dir: File, bitmap: Bitmap): File {
        dir.mkdirs()
        val file = File(dir, "share_${System.currentTimeMillis()}.jpg")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file
    }

    fun bitmapToBytes(bitmap: Bitmap): ByteArray {
        var quality = 90
        while (true) {
            val bytes = ByteArrayOutputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, quality, it); it.toByteArray() }
            if (bytes.size <= MAX_THUMB_BYTES || quality <= 10) return bytes
            quality -= 20
        }
    }
}
