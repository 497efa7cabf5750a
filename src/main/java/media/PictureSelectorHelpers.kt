/*
 * Supplies the pieces a PictureSelector gallery is set up with: a selection model opened from a
 * fragment, a style, and engines and hooks the gallery calls back. Thumbnails load through Glide,
 * picked files pass on uncompressed, content URIs are copied into the cache, and permission asks
 * go to the app's requester.
 */
package media

import android.content.Context
import android.net.Uri
import android.widget.ImageView
import androidx.fragment.app.Fragment
import app.permission.PermissionRequester
import com.bumptech.glide.Glide
import com.luck.picture.lib.basic.PictureSelectionModel
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.engine.CompressFileEngine
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.engine.UriToFileTransformEngine
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener
import com.luck.picture.lib.interfaces.OnPermissionsInterceptListener
import com.luck.picture.lib.interfaces.OnRequestPermissionListener
import com.luck.picture.lib.style.PictureSelectorStyle
import java.io.File

/** The app's entry to PictureSelector: a gallery of [mediaType] opened from [fragment]. */
object PictureSelectorUtils {
    fun create(fragment: Fragment, mediaType: Int): PictureSelectionModel =
        PictureSelector.create(fragment).openGallery(mediaType)

    fun defaultStyle(): PictureSelectorStyle = PictureSelectorStyle()
}

/** Loads the gallery's thumbnails with Glide. */
object SelectorImageEngine {
    fun create(): ImageEngine = object : ImageEngine {
        override fun loadImage(context: Context, url: String?, imageView: ImageView) {
            Glide.with(context).load(url).into(imageView)
        }

        // This overload caps the decoded size at maxWidth by maxHeight through Glide's override;
        // the other loads take no size.
        override fun loadImage(context: Context, imageView: ImageView, url: String?, maxWidth: Int, maxHeight: Int) {
            Glide.with(context).load(url).override(maxWidth, maxHeight).into(imageView)
        }

        // Album covers and grid cells go through the plain load, with no size limit.
        override fun loadAlbumCover(context: Context, url: String?, imageView: ImageView) = loadImage(context, url, imageView)

        override fun loadGridImage(context: Context, url: String?, imageView: ImageView) = loadImage(context, url, imageView)

        override fun pauseRequests(context: Context) = Glide.with(context).pauseRequests()

        override fun resumeRequests(context: Context) = Glide.with(context).resumeRequests()
    }
}

/** Picked files are sent as they are: no compression. */
object SelectorCompressEngine {
    /**
     * Each source is reported under its own string with a null result, so no compressed path comes
     * back; a null callback gets nothing.
     */
    fun create(): CompressFileEngine = CompressFileEngine { _, source, call ->
        source.forEach { call?.onCallback(it.toString(), null) }
    }
}

/** Copies a picked content URI into the app's cache so the page gets a readable file. */
object SelectorSandboxEngine {
    /**
     * Any exception while parsing or copying turns into a null result; the callback still receives
     * srcPath as its key.
     */
    fun create(): UriToFileTransformEngine = UriToFileTransformEngine { context, srcPath, mimeType, call ->
        val copied = runCatching {
            val uri = Uri.parse(srcPath)
            // A path with another scheme or none, such as a plain file path, comes back unchanged
            // as the result.
            if (uri.scheme != "content") return@runCatching srcPath
            val target = File(context.cacheDir, "picked_" + System.currentTimeMillis() + "_" + (uri.lastPathSegment ?: "file").substringAfterLast('/'))
            context.contentResolver.openInputStream(uri)?.use { input -> target.outputStream().use { input.copyTo(it) } }
            target.absolutePath
        }.getOrNull()
        call?.onCallback(srcPath, copied)
    }
}

/** The gallery's own permission asks go through the app's permission requester. */
object SelectorInterceptors {
    fun permission(): OnPermissionsInterceptListener = object : OnPermissionsInterceptListener {
        override fun requestPermission(fragment: Fragment, permissionArray: Array<String>, call: OnRequestPermissionListener) {
            // With no activity the request is answered at once as refused.
            val activity = fragment.activity ?: return call.onCall(permissionArray, false)
            // Only the granted flag is passed on, together with the array that was asked.
            PermissionRequester.with(activity).permission(permissionArray).request { _, granted -> call.onCall(permissionArray, granted) }
        }

        // True only when each permission is granted right now; an empty array gives true.
        override fun hasPermissions(fragment: Fragment, permissionArray: Array<String>): Boolean =
            permissionArray.all { androidx.core.content.ContextCompat.checkSelfPermission(fragment.requireContext(), it) == android.content.pm.PackageManager.PERMISSION_GRANTED }
    }
}

object MimeTypeUtils {
    fun isVideo(mimeType: String?): Boolean = PictureMimeType.isHasVideo(mimeType)

    fun isImage(mimeType: String?): Boolean = PictureMimeType.isHasImage(mimeType)
}
