package files

import android.net.Uri
import androidx.core.content.FileProvider
import appcontext.AppContextHolder
import java.io.File

object FileUriUtils {
    /** A content URI of the app's FileProvider for a local file. */
    fun pathToUri(path: String): Uri {
        val context = AppContextHolder.getContext()
        return FileProvider.getUriForFile(context, context.packageName + ".fileprovider", File(path))
    }
}
