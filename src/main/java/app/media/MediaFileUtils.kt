package app.media

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import appcontext.AppContextHolder
import java.io.File

/** File helpers for picked and recorded media: names, types, sizes, app folders and local copies. */
object MediaFileUtils {
    private val context: Context get() = AppContextHolder.getContext()

    private fun displayName(uri: Uri): String? = when (uri.scheme) {
        ContentResolver.SCHEME_CONTENT -> runCatching {
            context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
                val index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                if (index >= 0 && cursor.moveToFirst()) cursor.getString(index) else null
            }
        }.getOrNull()
        else -> null
    } ?: uri.lastPathSegment

    /** The file's name without its extension ("clip" for ".../clip.mp4"). */
    fun getFileName(uri: Uri): String? = displayName(uri)?.substringBeforeLast('.')?.takeIf { it.isNotBlank() }

    /** The file path of a file Uri, else the display name, which carries the extension. */
    fun getFilePath(uri: Uri): String? = if (uri.scheme == ContentResolver.SCHEME_FILE || uri.scheme == null) uri.path else displayName(uri)

    fun getMimeType(uri: Uri): String? {
        if (uri.scheme == ContentResolver.SCHEME_CONTENT) context.contentResolver.getType(uri)?.let { return it }
        val extension = displayName(uri)?.substringAfterLast('.', "")?.lowercase().orEmpty()
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: when (extension) {
            "mp4", "mov" -> "video/mp4"
            "jpg", "jpeg" -> "image/jpeg"
            "png" -> "image/png"
            else -> null
        }
    }

    fun isVideoUri(uri: Uri): Boolean = MediaTypeChecker.isVideo(getMimeType(uri))

    fun isImageUri(uri: Uri): Boolean = MediaTypeChecker.isImage(getMimeType(uri))

    /** The name plus the extension of the MIME type ("clip" + video/mp4 gives "clip.mp4"). */
    fun buildFileName(name: String?, mimeType: String?): String {
        val extension = mimeType?.let { MimeTypeMap.getSingleton().getExtensionFromMimeType(it) }
            ?: mimeType?.substringAfter('/', "")?.takeIf { it.isNotBlank() && it != "*" }
        val base = name?.takeIf { it.isNotBlank() } ?: "media_${System.currentTimeMillis()}"
        return if (extension.isNullOrEmpty()) base else "$base.$extension"
    }

    /** A folder under the app's external files (internal files when there is none). */
    fun getFolderPath(name: String): String =
        File(context.getExternalFilesDir(null) ?: context.filesDir, name).apply { mkdirs() }.absolutePath

    fun getVideoDirectory(): File = File(getFolderPath("Video"))

    fun getImageDirectory(): File = File(getFolderPath("Image"))

    /** Copies the content of [uri] to [path]; the path, or null when it can't be read. */
    fun copyUriToFile(context: Context, uri: String, path: String): String? = runCatching {
        val target = File(path)
        target.parentFile?.mkdirs()
        context.contentResolver.openInputStream(Uri.parse(uri))!!.use { input -> target.outputStream().use { input.copyTo(it) } }
        target.absolutePath
    }.getOrNull()

    fun getFileSize(uri: Uri): Long? = when (uri.scheme) {
        ContentResolver.SCHEME_CONTENT -> runCatching {
            context.contentResolver.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)?.use { cursor ->
                val index = cursor.getColumnIndex(OpenableColumns.SIZE)
                if (index >= 0 && cursor.moveToFirst()) cursor.getLong(index) else null
            }
        }.getOrNull()
        else -> uri.path?.let { File(it) }?.takeIf { it.exists() }?.length()
    }

    fun toUri(path: String): Uri? = File(path).takeIf { path.isNotBlank() }?.let { Uri.fromFile(it) }
}
