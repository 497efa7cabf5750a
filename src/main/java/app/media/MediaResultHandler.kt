/*
 * Turns media captured by the camera or picked from the gallery into a list of VideoAndImageUri,
 * doing the file work on an IO coroutine in the caller's lifecycleScope and calling back on the
 * main thread. Camera results are copied into a video or image directory under a prefixed file
 * name. Gallery results are mapped to an existing local file chosen by resolveMediaFile. Both
 * handlers pass null right away when the context is not a LifecycleOwner or the input is null or
 * empty; otherwise they pass a list that may be empty. Videos also carry a compressed-file path
 * looked up from their Uri.
 */
package app.media

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import androidx.core.net.toUri
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.util.FileNameGenerator
import com.luck.picture.lib.entity.LocalMedia
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 媒体选择结果处理工具类
 * 统一处理相册选择和相机拍照的结果
 * 并返回VideoAndImageUri列表
 */
object MediaResultHandler {

    /**
     * 处理相机拍照结果
     *
     * @param context 上下文
     * @param medias 拍照结果Uri列表
     * @param isOriginal 是否选择原图
     * @param onResult 结果回调
     */
    fun handleCaptureResult(
        context: Context?,
        medias: List<Uri>?,
        isOriginal: Boolean?,
        onResult: (ArrayList<VideoAndImageUri>?) -> Unit
    ) {
        // The context must itself be a LifecycleOwner, because its lifecycleScope runs the work;
        // in the rejected cases the callback runs synchronously with null.
        if (context !is LifecycleOwner || medias.isNullOrEmpty()) {
            onResult(null)
            return
        }

        // The coroutine is cancelled with the owner's lifecycleScope, and if that happens onResult
        // may never be called.
        context.lifecycleScope.launch(Dispatchers.IO) {
            try {
                val resultList = ArrayList<VideoAndImageUri>()

                medias.forEach { uri ->
                    val mimeType = MediaFileUtils.getMimeType(uri)
                    val displayName = MediaFileUtils.getFileName(uri)
                    val fileName = MediaFileUtils.buildFileName(displayName, mimeType)

                    // 根据媒体类型选择目录
                    val targetPath = when {
                        // Video is tested before image; a Uri that is neither gets a null target
                        // path, so it is never copied and is left out.
                        MediaFileUtils.isVideoUri(uri) -> {
                            val prefix = FileNameGenerator.generatePrefix("VID_")
                            File(MediaFileUtils.getVideoDirectory(), "$prefix$fileName").absolutePath
                        }
                        MediaFileUtils.isImageUri(uri) -> {
                            val prefix = FileNameGenerator.generatePrefix("IMG_")
                            File(MediaFileUtils.getImageDirectory(), "$prefix$fileName").absolutePath
                        }
                        else -> null
                    }

                    // 复制文件到目标路径
                    val copiedPath = targetPath?.let { path ->
                        MediaFileUtils.copyUriToFile(context, uri.toString(), path)
                    }

                    // An item is added only when the copy returned a non-empty path and its mime
                    // type is known; any other item is dropped without notice.
                    if (!copiedPath.isNullOrEmpty()) {
                        // The size is read from the source Uri, not from the copied file.
                        val fileLength = MediaFileUtils.getFileSize(uri)

                        if (!mimeType.isNullOrEmpty()) {
                            // Only videos get a compressed path, looked up from the original Uri
                            // rather than the copy.
                            val compressPath = if (MediaTypeChecker.isVideo(mimeType)) {
                                CompressedFileFinder.findCompressedFile(uri)
                            } else {
                                null
                            }

                            resultList.add(
                                VideoAndImageUri(
                                    MediaFileUtils.toUri(copiedPath),
                                    isOriginal,
                                    fileLength,
                                    compressPath,
                                    mimeType,
                                    displayName
                                )
                            )
                        }
                    }
                }

                // This child coroutine switches to the main thread, so the callback can touch UI.
                launch(Dispatchers.Main) {
                    onResult(resultList)
                }
            } catch (e: Exception) {
                // Any exception thrown in the loop discards the items already collected and
                // reports null instead of a partial list.
                launch(Dispatchers.Main) {
                    onResult(null)
                }
            }
        }
    }

    /**
     * 处理相册选择结果
     *
     * @param context 上下文
     * @param result 选择结果列表
     * @param onResult 结果回调
     */
    fun handleSelectResult(
        context: Context?,
        result: ArrayList<LocalMedia>?,
        onResult: (ArrayList<VideoAndImageUri>?) -> Unit
    ) {
        if (context !is LifecycleOwner || result.isNullOrEmpty()) {
            onResult(null)
            return
        }

        // No catch surrounds this work, so unlike handleCaptureResult an exception is not turned
        // into a null result.
        context.lifecycleScope.launch(Dispatchers.IO) {
            val resultList = ArrayList<VideoAndImageUri>()

            result.forEach { media ->
                val file = resolveMediaFile(media)
                // Items whose resolved file is missing are skipped; size, name and original flag
                // come from the LocalMedia, not from the file.
                if (file != null && file.exists()) {
                    val uri = file.toUri()
                    val compressPath = if (MediaTypeChecker.isVideo(media.mimeType)) {
                        CompressedFileFinder.findCompressedFile(uri)
                    } else {
                        null
                    }

                    resultList.add(
                        VideoAndImageUri(
                            file.toUri(),
                            media.isOriginal,
                            media.size,
                            compressPath,
                            media.mimeType,
                            media.fileName
                        )
                    )
                }
            }

            launch(Dispatchers.Main) {
                onResult(resultList)
            }
        }
    }

    /**
     * 解析LocalMedia获取对应的文件
     *
     * @param media LocalMedia对象
     * @return 对应的File对象，既不是视频也不是图片时返回null
     */
    fun resolveMediaFile(media: LocalMedia): File? {
        // Null means the mime type is neither video nor image; handleSelectResult then skips the
        // item.
        return when {
            // 视频类型
            MediaTypeChecker.isVideo(media.mimeType) -> {
                // For videos the order is sandboxPath, then realPath, then path.
                when {
                    !TextUtils.isEmpty(media.sandboxPath) -> File(media.sandboxPath)
                    !TextUtils.isEmpty(media.realPath) -> File(media.realPath)
                    else -> File(media.path)
                }
            }
            // 图片类型
            MediaTypeChecker.isImage(media.mimeType) -> {
                when {
                    // For images, the original path takes priority only when the original was chosen.
                    media.isOriginal && !TextUtils.isEmpty(media.originalPath) -> File(media.originalPath)
                    // Example: isOriginal false, originalPath and cutPath set, sandboxPath empty
                    // gives cutPath; path is the final fallback even if empty.
                    !TextUtils.isEmpty(media.sandboxPath) -> File(media.sandboxPath)
                    !TextUtils.isEmpty(media.cutPath) -> File(media.cutPath)
                    else -> File(media.path)
                }
            }
            // 其他类型：暂不支持
            else -> null
        }
    }
}
