/*
 * Checks the backend for a newer app version, downloads an APK into the app cache with progress
 * reporting, and hands an APK file to the system installer. checkHasNewVersion calls checkVersion
 * and opens an UpdateDialog on the top FragmentActivity only when upgradeStatus is 1 or 2.
 * downloadFile streams the response body on the IO dispatcher, posts each percent change to the
 * main thread, and then reports either the finished file or an error message. A file that
 * downloadFile produces can be passed to installAPK. The three entry points share no state apart
 * from the lazily created Api.
 */
package com.norvovia.utils

import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import app.share.ActivityStack
import app.share.Logger
import app.share.ToastUtils
import app.share.UserSession
import app.wxlogin.UpdateDialog
import appcontext.AppContextHolder
import com.norvovia.BuildConfig
import com.norvovia.bean.UpdateVersionEntity
import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.NetWorkHttpManager
import com.vellevik.lib_base.network.requestSafely
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Request
import retrofit2.http.GET
import retrofit2.http.Query

/** The version check, the APK download and its install intent. */
object VersionUpdateUtils {
    /**
     * Set as the intent type in installAPK so the system resolves the intent to a package
     * installer.
     */
    const val APK_MIME = "application/vnd.android.package-archive"

    /**
     * Retrofit service. platform defaults to "android", so callers pass only the version code.
     */
    interface Api {
        @GET("api/checkAppVersion")
        suspend fun checkAppVersion(
            @Query("versionCode") versionCode: Int,
            @Query("platform") platform: String = "android",
        ): BaseResponse<UpdateVersionEntity>
    }

    /**
     * Created on first access through NetWorkHttpManager.create and reused by every later check.
     */
    private val api: Api by lazy { NetWorkHttpManager.create(Api::class.java) }

    /**
     * Sends this build's VERSION_CODE. The result is wrapped by requestSafely, and callers read
     * isSuccess, dataObj and msg from it.
     */
    suspend fun checkVersion(): BaseResponse<UpdateVersionEntity> = requestSafely { api.checkAppVersion(BuildConfig.VERSION_CODE) }

    /** Asks the backend for a newer version and shows the update dialog on the current screen. */
    fun checkHasNewVersion(scope: CoroutineScope, showLatestToast: Boolean): Job = scope.launch {
        // Nothing is asked of the network before the user's consent.
        if (!UserSession.isGuideFinished()) return@launch
        // The server message is toasted only when showLatestToast is set, so background checks
        // stay silent on failure.
        val resp = checkVersion()
        val entity = resp.dataObj
        if (!resp.isSuccess || entity == null) {
            if (showLatestToast) ToastUtils.show(resp.msg)
            return@launch
        }
        // Only statuses 1 and 2 lead to the dialog. Any other value, including 0 or an unknown
        // one, is treated as up to date.
        if (entity.upgradeStatus != 1 && entity.upgradeStatus != 2) {
            if (showLatestToast) ToastUtils.show("已是最新版本")
            return@launch
        }
        // With no FragmentActivity on top of the stack, the check ends without any UI.
        val activity = ActivityStack.currentActivity() as? FragmentActivity ?: return@launch
        // If a dialog is already showing, no second one is opened, so repeated checks don't stack
        // dialogs.
        if (activity.isFinishing || UpdateDialog.isShowing()) return@launch
        UpdateDialog(activity, entity).show()
    }

    /** Downloads [fileUrl] into the app's cache as [savePath]; callbacks run on the main thread. */
    fun downloadFile(
        scope: CoroutineScope,
        fileUrl: String,
        savePath: String,
        onComplete: (File) -> Unit,
        onError: (String) -> Unit,
        onProgress: (Int) -> Unit,
    ): Job = scope.launch {
        // Saves to cacheDir/update/savePath. A savePath that contains subfolders is handled
        // because mkdirs creates the parent folders.
        val file = File(AppContextHolder.getContext().cacheDir, "update/$savePath")
        // The blocking call and file writes run on IO. runCatching turns any throw, including
        // cancellation, into a failed Result that is handled below.
        val result = withContext(Dispatchers.IO) {
            runCatching {
                file.parentFile?.mkdirs()
                // execute blocks until the headers arrive. use closes the response whether the
                // read succeeds or throws.
                NetWorkHttpManager.client.newCall(Request.Builder().url(fileUrl).build()).execute().use { response ->
                    val body = response.body
                    // A non-2xx status or a missing body throws with the HTTP code in its message,
                    // and that message reaches onError.
                    if (!response.isSuccessful || body == null) error("下载失败(${response.code})")
                    // contentLength is -1 when the server sends no length. In that case progress
                    // stays at 0 and the completeness check is skipped.
                    val total = body.contentLength()
                    var done = 0L
                    var lastPercent = -1
                    file.outputStream().use { out ->
                        body.byteStream().use { input ->
                            val buffer = ByteArray(16 * 1024)
                            while (true) {
                                // Checks for cancellation before each read, so cancelling the
                                // returned Job stops the copy between 16 KB chunks.
                                ensureActive()
                                val n = input.read(buffer)
                                if (n < 0) break
                                out.write(buffer, 0, n)
                                done += n
                                // Integer percent. For example, with total 2,000,000: after 16,384
                                // bytes, 1,638,400 / 2,000,000 gives 0; after 1,000,000 bytes it
                                // gives 50.
                                val percent = if (total > 0) (done * 100 / total).toInt() else 0
                                // Reports only changes. With a known length the value rises
                                // through 0..100, so there are at most 101 main-thread callbacks;
                                // with an unknown length there is a single callback with 0.
                                if (percent != lastPercent) {
                                    lastPercent = percent
                                    // The IO loop suspends until the main-thread callback returns.
                                    withContext(Dispatchers.Main) { onProgress(percent) }
                                }
                            }
                        }
                    }
                    // A body shorter or longer than the declared length counts as a failure, so
                    // its file is deleted below.
                    if (total > 0 && done != total) error("下载不完整")
                }
                file
            }
        }
        // The callbacks run in the scope's context once withContext has returned.
        result.onSuccess(onComplete).onFailure {
            // Cancellation is rethrown so the Job ends as cancelled instead of calling onError.
            if (it is CancellationException) throw it
            Logger.e("VersionUpdateUtils", "download failed: $it")
            // Removes whatever part of the file was written before the failure.
            file.delete()
            // Uses the message from error() when there is one, otherwise a generic retry text.
            onError(it.message ?: "下载失败，请稍后重试")
        }
    }

    /** Hands the APK to the system installer. */
    fun installAPK(file: File) {
        // The application context is not an activity, which is why FLAG_ACTIVITY_NEW_TASK is added
        // below.
        val context = AppContextHolder.getContext()
        val uri: Uri = try {
            FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        } catch (e: Exception) {
            Uri.fromFile(file)
        }
        // FLAG_GRANT_READ_URI_PERMISSION lets the installer read the content Uri.
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, APK_MIME)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // Any exception from startActivity propagates to the caller.
        context.startActivity(intent)
    }
}
