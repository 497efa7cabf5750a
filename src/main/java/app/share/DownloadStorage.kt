/*
 * Runs the request on the IO dispatcher and hands the outcome back on Main. A partial file is
 * deleted on failure or cancellation. downloadDir is recreated on each call, and mimeTypeOf looks
 * only at the text after the name's last dot.
 */
package app.share

import android.net.Uri
import android.webkit.MimeTypeMap
import appcontext.AppContextHolder
import com.vellevik.lib_base.network.NetWorkHttpManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Request
import java.io.File
import java.util.concurrent.CancellationException

/** Downloads a file into the app's external files downloads/ folder and names MIME types. */
object DownloadStorage {
    /**
     * Uses internal files when external storage is unavailable; mkdirs means every caller also
     * makes sure the folder exists.
     */
    fun downloadDir(): File =
        File(AppContextHolder.getContext().getExternalFilesDir(null) ?: AppContextHolder.getContext().filesDir, "downloads").apply { mkdirs() }

    /** Fetches [url] as [fileName]; [onSuccess] gets the file's Uri, [onError] the reason, both on the main thread. */
    fun download(scope: CoroutineScope, url: String, fileName: String, onSuccess: (Uri) -> Unit, onError: (String) -> Unit) {
        scope.launch(Dispatchers.Main) {
            // The blocking execute call runs off the main thread, and every outcome is folded into
            // a Result so the callbacks run only on Main.
            val result = withContext(Dispatchers.IO) {
                val file = File(downloadDir(), fileName)
                try {
                    // A non-2xx response returns a failure such as "HTTP 404" before the output
                    // file is opened.
                    NetWorkHttpManager.client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                        if (!response.isSuccessful) return@withContext Result.failure<File>(IllegalStateException("HTTP ${response.code}"))
                        file.outputStream().use { out -> response.body!!.byteStream().copyTo(out) }
                    }
                    Result.success(file)
                } catch (e: CancellationException) {
                    file.delete()
                    throw e
                } catch (e: Exception) {
                    file.delete()
                    Result.failure(e)
                }
            }
            // An exception without a message is reported by its class name.
            result.fold({ onSuccess(Uri.fromFile(it)) }, { onError(it.message ?: it.javaClass.simpleName) })
        }
    }

    /** The MIME type of a file name by its extension, or "" when unknown. */
    fun mimeTypeOf(name: String): String {
        // Example: "Report.PDF" gives "pdf", while "notes" and "file." give "", which returns ""
        // on the next line.
        val extension = name.substringAfterLast('.', "").lowercase()
        if (extension.isEmpty()) return ""
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: when (extension) {
            "mp4" -> "video/mp4"
            "pdf" -> "application/pdf"
            "png" -> "image/png"
            "jpg", "jpeg" -> "image/jpeg"
            else -> ""
        }
    }
}
