/*
 * Downloads a file from a URL and hands it to another app to open or share. requestDownload
 * rejects an empty link, then on Android Q and above goes straight to downloadAndOpen, while older
 * versions first ask for WRITE_EXTERNAL_STORAGE and continue only when it is granted.
 * downloadAndOpen builds a unique file name and gives DownloadStorage.download callbacks; success
 * leads to openFile, failure to a toast. openFile turns the saved Uri into a content Uri, works
 * out a display name and MIME type on the IO dispatcher, and starts a chooser that grants read
 * access. The activity's state is rechecked around the permission result and the background
 * lookup.
 */
package app.download

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ContentResolver
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.OpenableColumns
import androidx.core.content.FileProvider
import androidx.core.net.toUri
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import app.permission.PermissionRequester
import app.prompt.PermissionRationale
import app.share.DownloadStorage
import app.share.Logger
import app.share.ToastUtils
import com.norvovia.R
import java.io.File
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object FileDownloadHelper {
  const val TAG = "FileDownloadHelper ==>"

  /**
   * 判断 Activity 是否可安全更新 UI。
   */
  private fun FragmentActivity.canUpdateUi(): Boolean {
    // True only while the activity is neither finishing nor destroyed, so no download, toast or
    // activity launch starts from a dead screen.
    return !isFinishing && !isDestroyed
  }

  /**
   * 下载并打开或分享文件
   */
  fun requestDownload(activity: FragmentActivity, fileUrl: String?) {
    if (!activity.canUpdateUi()) return
    Logger.d(TAG, "downloadAndOpen fileUrl = $fileUrl")
    if (fileUrl.isNullOrEmpty()) {
      // Runs on the main thread through the activity's lifecycle scope.
      activity.lifecycleScope.launch {
        ToastUtils.show("文件链接不能为空")
      }
      return
    }

    // Android Q 及以上不申请 WRITE_EXTERNAL_STORAGE。
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      downloadAndOpen(activity, fileUrl)
    } else {
      requestLegacyStoragePermissionThenDownload(activity, fileUrl)
    }
  }

  private fun requestLegacyStoragePermissionThenDownload(
    activity: FragmentActivity,
    fileUrl: String
  ) {
    PermissionRequester.with(activity)
      .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
      .rationale(PermissionRationale(R.string.writePermission_permission_request))
      .request { permissions, granted ->
        onStoragePermissionResult(activity, fileUrl, permissions, granted)
      }
  }

  private fun onStoragePermissionResult(
    activity: FragmentActivity,
    fileUrl: String,
    permissions: List<String>,
    granted: Boolean
  ) {
    // A denied permission ends the request silently, with no message.
    if (!granted) return
    // The permission dialog may outlive the activity, so its state is checked again.
    if (!activity.canUpdateUi()) return
    downloadAndOpen(activity, fileUrl)
  }

  fun downloadAndOpen(activity: FragmentActivity, fileUrl: String) {
    // The millisecond prefix keeps repeated downloads of one URL apart, e.g. ".../report.pdf"
    // becomes "123_report.pdf".
    val fileName = "${System.currentTimeMillis()}_${fileNameFromUrl(fileUrl)}"
    Logger.d(TAG, "downloadAndOpen fileName = $fileName")

    activity.lifecycleScope.launch(Dispatchers.Main) {
      ToastUtils.show("开始下载...")
    }

    DownloadStorage.download(
      activity.lifecycleScope,
      fileUrl,
      fileName,
      onSuccess = { fileUri ->
        onFileSaved(activity, fileName, fileUri)
      },
      onError = { error ->
        onDownloadError(activity, error)
      }
    )
  }

  private fun onFileSaved(activity: FragmentActivity, fileName: String, fileUri: Uri) {
    ToastUtils.show("保存成功：$fileUri")
    openFile(activity, fileUri, fileName)
  }

  private fun onDownloadError(activity: FragmentActivity, error: String) {
    activity.lifecycleScope.launch {
      ToastUtils.show("下载失败：$error")
    }
  }

  fun openFile(activity: FragmentActivity, fileUri: Uri, fileName: String) {
    activity.lifecycleScope.launch {
      try {
        if (!activity.canUpdateUi()) return@launch
          // Content Uris are used as they are; file Uris and Uris without a scheme are wrapped by
          // the FileProvider whose authority is the package name plus ".fileprovider"; any other
          // scheme, such as http, is refused.
          val contentUri = when(fileUri.scheme){
          ContentResolver.SCHEME_CONTENT ->  {
            fileUri
          }
          null, ContentResolver.SCHEME_FILE -> {
            val path = fileUri.path
            if (path.isNullOrBlank()) {
              ToastUtils.show("文件路径为空")
              return@launch
            }
            val file = File(path)
            // Checked before FileProvider so a missing or unreadable file gets a clear message.
            if (!file.isFile || !file.canRead()) {
              ToastUtils.show("文件不存在或无法读取")
              return@launch
            }
            FileProvider.getUriForFile(
              activity,
              "${activity.packageName}$FILE_PROVIDER_SUFFIX",
              file
            )
          }
          else -> {
            ToastUtils.show("不支持的文件地址")
            return@launch
          }
        }
        // Provider queries can block, so name and type are resolved on the IO dispatcher.
        val (displayName, mimeType) = withContext(Dispatchers.IO) {
          val resolver = activity.contentResolver
          // Only content Uris are asked for a display name; a failed query, a missing column or a
          // blank name falls back to the generated fileName.
          val resolvedName = if (fileUri.scheme == ContentResolver.SCHEME_CONTENT) {
            try {
              resolver.query(fileUri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
                ?.use { cursor ->
                  val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                  if (nameIndex >= 0 && cursor.moveToFirst()) cursor.getString(nameIndex) else null
                }
            } catch (e: Exception) {
              Logger.d(TAG,"读取文件名失败：${e.message}")
              null
            }
          } else {
            null
          }?.takeUnless { it.isBlank() } ?: fileName
          // Keeps only the last path part and rejects "." and "..": "docs/a.pdf" becomes "a.pdf",
          // while "dir/" becomes blank and then "download_file".
          val cleanName = resolvedName.substringAfterLast('/').substringAfterLast('\\')
            .takeUnless { it.isBlank() || it == "." || it == ".." }
            ?: "download_file"
          val resolvedMime = if (fileUri.scheme == ContentResolver.SCHEME_CONTENT) {
            try {
              resolver.getType(fileUri)
            } catch (e: Exception) {
              Logger.d(TAG,"读取文件类型失败：${e.message}")
              null
            }
          } else {
            null
          }
          val inferredMime = DownloadStorage.mimeTypeOf(cleanName.lowercase(Locale.ROOT))
            .ifBlank { resolvedMime.orEmpty() }
            .ifBlank { DownloadStorage.mimeTypeOf(fileName.lowercase(Locale.ROOT)) }
            .ifBlank { "*/*" }
          cleanName to inferredMime.trim().lowercase(Locale.ROOT)
        }
        // The activity may have closed during the background lookup.
        if (!activity.canUpdateUi()) return@launch

        // Putting the Uri in ClipData on each intent lets the read-grant flag reach the app picked
        // in the chooser.
        val clipData = ClipData.newRawUri(displayName, contentUri)

        val openIntent = Intent(Intent.ACTION_VIEW).apply {
          setDataAndType(contentUri, mimeType)
          this.clipData = clipData
          addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        val shareIntent = Intent(Intent.ACTION_SEND).apply {
          type = mimeType
          putExtra(Intent.EXTRA_STREAM, contentUri)
          this.clipData = clipData
          addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        // Viewing is the main choice; the ACTION_SEND intent is offered as an alternate so share
        // targets appear too.
        val chooserIntent = Intent.createChooser(openIntent, "打开或分享文件").apply {
          putExtra(Intent.EXTRA_ALTERNATE_INTENTS, arrayOf(shareIntent))
          this.clipData = clipData
          addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        activity.startActivity(chooserIntent)
      } catch (e: CancellationException) {
        return@launch
      } catch (e: ActivityNotFoundException) {
        ToastUtils.show("没有可用于打开或分享文件的应用")
      } catch (e: SecurityException) {
        ToastUtils.show("无法读取或分享文件，请重新下载后重试")
      } catch (e: Exception) {
        e.printStackTrace()
        ToastUtils.show("无法打开文件：${e.message}")
      }
    }
  }

  /** 从 URL 中提取文件名 */
  fun fileNameFromUrl(url: String): String {
    // The last path segment is used only if it contains a dot, so ".../download?id=7" gives
    // "file_<millis>"; the query never becomes part of the name.
    return try {
      val uri = url.toUri()
      val lastSegment = uri.lastPathSegment
      if (!lastSegment.isNullOrEmpty() && lastSegment.contains(".")) {
        lastSegment
      } else {
        "file_${System.currentTimeMillis()}"
      }
    } catch (e: Exception) {
      e.printStackTrace()
      "file_${System.currentTimeMillis()}"
    }
  }

  // ===================== 常量定义 ===================== //
  const val FILE_PROVIDER_SUFFIX = ".fileprovider"
}
