/*
 * Answers a WebView's file-chooser request with native pickers, tracking one session through
 * filePathCallback, the stored params, a weak WebView reference and the fragment's view lifecycle
 * scope. A show call stores the session and releases any previous callback. dispatchChooser then
 * reads the v1-tagged accept types and opens the camera, the in-app media picker or, without media
 * permission, the system chooser through the activity result launcher. Every result reaches
 * returnResult, which validates the URIs with FileUriChecker off the main thread before delivering
 * them. isCallbackValid re-checks the session after each asynchronous step, and cancelCallback
 * answers null and clears it.
 */
package com.norvovia.ui.web.utils

import android.Manifest
import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.webkit.ValueCallback
import android.webkit.WebView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.luck.picture.lib.entity.LocalMedia
import com.tencent.smtt.sdk.WebChromeClient
import com.vellevik.lib_base.base.NormalActivity
import com.vellevik.lib_base.camera.CameraFragment
import com.luck.picture.lib.config.SelectorConfig
import com.luck.picture.lib.config.SelectorProviders
import files.FileUriUtils
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import java.io.File
import java.lang.ref.WeakReference
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import media.MimeTypeUtils
import media.PictureSelectorUtils
import media.SelectorCompressEngine
import media.SelectorImageEngine
import media.SelectorInterceptors
import media.SelectorSandboxEngine
import permission.PermissionGroups
import app.prompt.PermissionRationale
import ra.h
import ra.v0_2
import app.share.ActivityStack
import app.share.Logger
import app.share.ToastUtils

/**
 * H5 文件选择功能封装类
 * 功能说明：通过系统文件管理器选择文件、调用照片相册选择图片或视频、设置支持类型、调用拍照选择功能、发送文件给前端
 */
class H5FileChooserHelper(fragment: Fragment) : DefaultLifecycleObserver {

    /**
     * An accept-type entry is handled natively only when it contains image/v1 or video/v1 together
     * with these keys; the count_, size_ and capture_ numbers are parsed from the same strings.
     */
    companion object {
        // 日志标记
        const val LOG_TAG = "H5FileChooserHelper ==>"

        // 参数名：标记本地版本 - v1
        const val VERSION_TAG = "v1"

        // 文件类型数量参数名
        const val COUNT_KEY = "count"

        // 文件类型大小参数名（单位为MB）
        const val SIZE_KEY = "size"

        // 拍摄时长参数名
        const val CAPTURE_KEY = "capture"

        // 视频默认传输大小为100MB
        const val DEFAULT_VIDEO_SIZE = 100

        // 图片默认传输大小为10MB
        const val DEFAULT_IMAGE_SIZE = 10

        // 文件默认上传数量为9
        const val DEFAULT_COUNT = 9

        // 视频默认拍摄时长
        const val DEFAULT_DURATION = 15

        // 媒体选择类型：全部、图片、视频
        private const val MEDIA_TYPE_ALL = 0
        private const val MEDIA_TYPE_IMAGE = 1
        private const val MEDIA_TYPE_VIDEO = 2
    }

    // H5 文件选择回调
    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    // Fragment 的弱引用
    private val fragmentRef = WeakReference(fragment)

    // WebView 的弱引用
    private var webViewRef: WeakReference<Any?>? = null

    // FileChooserParams的引用，原生携带了上传的文件类型
    private var fileChooserParams: Any? = null

    // 协程，根据会话的生命周期确定协程生命周期
    private var scope: CoroutineScope? = null

    // 文件选择器 startActivityForResult 的回调引用，需要用到回调 ValueCallback<Array<Uri>>
    private var pendingCallback: ValueCallback<Array<Uri>>? = null

    // 文件选择器回调
    private val launcher: ActivityResultLauncher<Intent>

    /**
     * registerForActivityResult must be called before the fragment is started, so the helper has
     * to be built early. Every camera or system-chooser result goes to handleActivityResult, which
     * matches it through pendingCallback.
     */
    init {
        // 监听 fragment 生命周期
        fragment.lifecycle.addObserver(this)
        launcher = fragment.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            handleActivityResult(it)
        }
    }

    /**
     * 获取携带的参数设置
     * @return Triple<Array<String>?, Boolean, Int>?
     * Array<String>?：取类型
     * Boolean：是否调用摄像设备
     * Int：选择模式
     */
    @Suppress("DEPRECATION")
    private fun getChooserParams(): Triple<Array<String>?, Boolean, Int>? {
        // Both FileChooserParams types are accepted; anything else, including null after a session
        // is cleared, yields null, which dispatchChooser treats as unsupported.
        val params = this.fileChooserParams
        Logger.d(LOG_TAG, "mFileChooserParams = $params")
        return when (params) {
            is WebChromeClient.FileChooserParams -> Triple(params.acceptTypes, params.isCaptureEnabled, params.mode)
            is android.webkit.WebChromeClient.FileChooserParams -> Triple(params.acceptTypes, params.isCaptureEnabled, params.mode)
            else -> null
        }
    }

    /**
     * Example: capture_30 gives 30 seconds. A missing number, zero, or one too large for Int
     * (toInt throws) falls back to 15, and the result is capped at Int.MAX_VALUE / 1000, which is
     * 2,147,483.
     */
    private fun parseCaptureDuration(acceptType: String, default: Int = DEFAULT_DURATION): Int {
        return (try {
            val match = Regex("capture_(\\d+)").find(acceptType)
            match?.groupValues?.get(1)?.toInt() ?: default
        } catch (t: Throwable) {
            default
        }.takeIf { it > 0 } ?: default).coerceAtMost(Int.MAX_VALUE / 1000)
    }

    /**
     * Only the first count_ number is used; count_0, no token or an Int overflow all return the
     * default 9.
     */
    internal fun parseCount(acceptType: String, default: Int = DEFAULT_COUNT): Int {
        return try {
            val match = Regex("count_(\\d+)").find(acceptType)
            match?.groupValues?.get(1)?.toInt() ?: default
        } catch (_: Throwable) {
            default
        }.takeIf { it > 0 } ?: default
    }

    /**
     * Parses size_ in megabytes the same way; the default is the 100 MB video size unless the
     * caller passes the image default.
     */
    internal fun parseSize(acceptType: String, default: Int = DEFAULT_VIDEO_SIZE): Int {
        return try {
            val match = Regex("size_(\\d+)").find(acceptType)
            match?.groupValues?.get(1)?.toInt() ?: default
        } catch (_: Throwable) {
            default
        }.takeIf { it > 0 } ?: default
    }

    /**
     * 弹出文件选择器
     * @return Boolean 标识是否拦截事件 true 拦截
     */
    fun showFileChooser(
        view: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: android.webkit.WebChromeClient.FileChooserParams?
    ): Boolean {
        // The new session is stored before the old callback is released. Code run inside that
        // release therefore sees the new session and cannot hand the old callback back into it.
        val oldCallback = this.filePathCallback
        this.webViewRef = WeakReference(view)
        this.filePathCallback = filePathCallback
        this.fileChooserParams = fileChooserParams
        // This is null when the fragment has no view. isCallbackValid later requires the view's
        // scope to still be this one, so a recreated view ends the session.
        this.scope = fragmentRef.get()?.viewLifecycleOwnerLiveData?.value?.lifecycleScope
        try {
            // 释放之前已有的点击，不去关注其返回结果
            oldCallback?.onReceiveValue(null)
        } catch (ignore: Throwable) {
        }
        // 回调旧的 callback 期间 filePathCallback 可能已被替换
        if (this.filePathCallback !== filePathCallback) {
            // 已被新的会话接管
            return true
        }
        // A false result falls back to the WebView's default handling; dispatchChooser has cleared
        // the session in that case.
        return dispatchChooser()
    }

    /**
     * 弹出文件选择器
     * @return Boolean 标识是否拦截事件 true 拦截
     */
    @Suppress("DEPRECATION")
    fun showTbsFileChooser(
        view: com.tencent.smtt.sdk.WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: WebChromeClient.FileChooserParams?
    ): Boolean {
        // Does the same session handover as showFileChooser, for the alternate WebView and
        // FileChooserParams types.
        val oldCallback = this.filePathCallback
        this.webViewRef = WeakReference(view)
        this.filePathCallback = filePathCallback
        this.fileChooserParams = fileChooserParams
        val fragment = fragmentRef.get()
        this.scope = fragment?.viewLifecycleOwnerLiveData?.value?.lifecycleScope
        try {
            // 释放之前已有的点击，不去关注其返回结果
            oldCallback?.onReceiveValue(null)
        } catch (ignore: Throwable) {
        }
        // 回调旧的 callback 期间 filePathCallback 可能已被替换
        if (this.filePathCallback !== filePathCallback) {
            // 已被新的会话接管
            return true
        }
        return dispatchChooser()
    }

    /**
     * 分发准备使用的选择器
     * @return Boolean 标识是否拦截事件 true 拦截
     */
    private fun dispatchChooser(): Boolean {
        val params = getChooserParams()
        // Entries may hold several comma-separated types, so they are split and trimmed into one
        // flat array; e.g. one entry "image/v1_count_3, video/v1_size_50" becomes two.
        val acceptTypes = params?.first?.flatMap { acceptType ->
            acceptType.split(',').map { it.trim() }
        }?.toTypedArray()

        // 图片文件类型
        val hasImageCount = acceptTypes?.any { acceptType ->
            acceptType.contains("image/$VERSION_TAG") && acceptType.contains(COUNT_KEY)
        } ?: false

        // 视频文件类型
        val hasVideoFile = acceptTypes?.any { acceptType ->
            acceptType.contains("video/$VERSION_TAG") && (acceptType.contains(COUNT_KEY) || acceptType.contains(SIZE_KEY))
        } ?: false

        // 是否是拍摄类型
        val hasCapture = acceptTypes?.any { acceptType ->
            acceptType.contains("video/$VERSION_TAG") && acceptType.contains(CAPTURE_KEY)
        } ?: false

        // 拼接的Type类型
        val sb = StringBuilder()
        acceptTypes?.forEach { type ->
            sb.append("$type ")
        }
        Logger.d(LOG_TAG, "acceptTypes = $sb")
        val callback = this.filePathCallback
        // With no callback, no accept types or no matching v1 entry, the session is dropped
        // without answering the callback, and false hands the request back to the WebView.
        if (callback == null || acceptTypes == null || (!hasImageCount && !hasVideoFile && !hasCapture)) {
            // 类型不支持或没有回调
            this.filePathCallback = null
            this.fileChooserParams = null
            this.scope = null
            this.webViewRef = null
            return false
        }
        // An invalid session was already answered with null inside isCallbackValid, so true is
        // reported.
        if (!isCallbackValid(callback)) {
            return true
        }
        return try {
            // Capture outranks the other flags, and image plus video opens the combined picker.
            // Example: a video/v1 capture entry next to an image/v1 count entry still opens the
            // camera.
            when {
                hasCapture -> launchCameraCapture(acceptTypes)
                hasImageCount && hasVideoFile -> launchImageVideoChooser(acceptTypes)
                hasVideoFile -> launchVideoChooser(acceptTypes)
                hasImageCount -> launchImageChooser(acceptTypes)
                else -> false
            }
        } catch (t: Throwable) {
            Logger.e(LOG_TAG, "打开文件选择器失败：${t.message}")
            cancelCallback(callback)
            true
        }.also { handled ->
            if (!handled && this.filePathCallback === callback) {
                this.filePathCallback = null
                this.fileChooserParams = null
                this.scope = null
                this.webViewRef = null
            }
        }
    }

    /**
     * 创建系统文件选择器Intent
     * @return Intent? 系统文件选择器
     */
    private fun createChooserIntent(): Intent? {
        // The intent is built before the permission coroutine and used only on the fallback path;
        // any error here becomes null, which later cancels the callback.
        val chooserParams = this.fileChooserParams
        Logger.d(LOG_TAG, "mFileChooserParams = $chooserParams")
        return try {
            @Suppress("DEPRECATION")
            when (chooserParams) {
                is WebChromeClient.FileChooserParams -> chooserParams.createIntent()
                is android.webkit.WebChromeClient.FileChooserParams -> chooserParams.createIntent()
                else -> null
            }
        } catch (_: Throwable) {
            null
        }
    }

    /**
     * 启动图片选择器
     * @param acceptTypes Array<String> 可接受文件的类型
     * @return Boolean 描述是否可以选择文件
     */
    private fun launchImageChooser(acceptTypes: Array<String>): Boolean {
        // With no image/v1 entry, the empty string makes the parsers return 9 files and 10 MB.
        val imageType = acceptTypes.firstOrNull {
            it.contains("image/$VERSION_TAG")
        } ?: ""
        val count = parseCount(imageType)
        val maxSize = parseSize(imageType, DEFAULT_IMAGE_SIZE)
        Logger.d(LOG_TAG, "count = $count size = $maxSize")
        // These early false returns happen before anything asynchronous starts, so dispatchChooser
        // clears the session.
        val fragment = fragmentRef.get() ?: return false
        val callback = this.filePathCallback ?: return false
        val intentChooser = createChooserIntent()
        val launchScope = scope ?: return false
        // The session is re-validated after the permission wait, because the user may leave or
        // open another chooser while the dialog is shown.
        launchScope.launch {
            val permitted = requestMediaPermission()
            if (!isCallbackValid(callback)) {
                return@launch
            }
            try {
                // With permission granted, the in-app picker runs and reports through
                // openMediaPicker. Otherwise the system chooser is used, but only when no other
                // activity result is pending, since pendingCallback holds a single callback.
                if (permitted) {
                    openMediaPicker(fragment, MEDIA_TYPE_IMAGE, count, count, maxSize, maxSize)
                } else {
                    if (pendingCallback != null || intentChooser == null) {
                        cancelCallback(callback)
                        return@launch
                    }
                    pendingCallback = callback
                    intentChooser.apply {
                        type = "image/*"
                        putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*"))
                        // The system chooser gets only a single-or-multiple flag; the exact count
                        // is enforced later by FileUriChecker.
                        putExtra(Intent.EXTRA_ALLOW_MULTIPLE, count > 1)
                    }
                    launcher.launch(intentChooser)
                }
            } catch (t: Throwable) {
                // The pending slot is released only if it still holds this session's callback.
                if (pendingCallback === callback) {
                    pendingCallback = null
                }
                Logger.e(LOG_TAG, "打开文件选择器失败：${t.message}")
                cancelCallback(callback)
            }
        }
        return true
    }

    /**
     * 启动系统视频文件选择器
     * @param acceptTypes Array<String> 可接受文件的类型
     * @return Boolean 描述是否可以选择文件
     */
    private fun launchVideoChooser(acceptTypes: Array<String>): Boolean {
        // Follows the same flow as launchImageChooser for video, so an entry without numbers gives
        // 9 files and 100 MB.
        val videoType = acceptTypes.firstOrNull {
            it.contains("video/$VERSION_TAG")
        } ?: ""
        val count = parseCount(videoType)
        val maxSize = parseSize(videoType)
        Logger.d(LOG_TAG, "count = $count size = $maxSize")

        val fragment = fragmentRef.get() ?: return false
        val callback = this.filePathCallback ?: return false
        val intentChooser = createChooserIntent()
        val launchScope = scope ?: return false
        launchScope.launch {
            val permitted = requestMediaPermission()
            if (!isCallbackValid(callback)) {
                return@launch
            }
            try {
                if (permitted) {
                    openMediaPicker(fragment, MEDIA_TYPE_VIDEO, count, count, maxSize, maxSize)
                } else {
                    if (pendingCallback != null || intentChooser == null) {
                        cancelCallback(callback)
                        return@launch
                    }
                    pendingCallback = callback
                    intentChooser.apply {
                        type = "video/*"
                        putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("video/*"))
                        putExtra(Intent.EXTRA_ALLOW_MULTIPLE, count > 1)
                    }
                    launcher.launch(intentChooser)
                }
            } catch (t: Throwable) {
                if (pendingCallback === callback) {
                    pendingCallback = null
                }
                Logger.e(LOG_TAG, "打开文件选择器失败：${t.message}")
                cancelCallback(callback)
            }
        }
        return true
    }

    /**
     * 启动系统图片和视频文件选择器
     * @param acceptTypes Array<String> 可接受文件的类型
     * @return Boolean 描述是否可以选择文件
     */
    private fun launchImageVideoChooser(acceptTypes: Array<String>): Boolean {
        val imageType = acceptTypes.firstOrNull {
            it.contains("image/$VERSION_TAG")
        } ?: ""
        val videoType = acceptTypes.firstOrNull {
            it.contains("video/$VERSION_TAG")
        } ?: ""
        val imageFileCount = parseCount(imageType)
        val maxImageSize = parseSize(imageType, DEFAULT_IMAGE_SIZE)
        val videoFileCount = parseCount(videoType)
        val maxVideoSize = parseSize(videoType)
        Logger.d(LOG_TAG, "imageCount = $imageFileCount imageSize = $maxImageSize videoCount = $videoFileCount videoSize = $maxVideoSize")
        val fragment = fragmentRef.get() ?: return false
        val callback = this.filePathCallback ?: return false
        // The sum is taken in Long so two large counts cannot overflow; e.g. 9 images plus 9
        // videos gives 18 and enables multiple selection.
        val countFile = imageFileCount.toLong() + videoFileCount
        val intentChooser = createChooserIntent()
        val launchScope = scope ?: return false
        launchScope.launch {
            val permitted = requestMediaPermission()
            if (!isCallbackValid(callback)) {
                return@launch
            }
            try {
                if (permitted) {
                    // Video values come before image values, matching the parameter order of
                    // openMediaPicker.
                    openMediaPicker(fragment, MEDIA_TYPE_ALL, videoFileCount, imageFileCount, maxVideoSize, maxImageSize)
                } else {
                    if (pendingCallback != null || intentChooser == null) {
                        cancelCallback(callback)
                        return@launch
                    }
                    pendingCallback = callback
                    intentChooser.apply {
                        type = "*/*"
                        putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*", "video/*"))
                        putExtra(Intent.EXTRA_ALLOW_MULTIPLE, countFile > 1L)
                    }
                    launcher.launch(intentChooser)
                }
            } catch (t: Throwable) {
                if (pendingCallback === callback) {
                    pendingCallback = null
                }
                Logger.e(LOG_TAG, "打开文件选择器失败：${t.message}")
                cancelCallback(callback)
            }
        }
        return true
    }

    /**
     * 启动相机进行拍照或录像
     * @param acceptTypes Array<String> 可接受文件的类型
     * @return Boolean 描述是否可以选择文件
     */
    private fun launchCameraCapture(acceptTypes: Array<String>): Boolean {
        // Only an entry holding both video/v1 and capture is read; e.g. capture_30 passes 30 to
        // the camera screen under the Duration key.
        val videoTypes = acceptTypes.firstOrNull {
            it.contains("video/$VERSION_TAG") && it.contains(CAPTURE_KEY)
        } ?: ""
        val captureDuration = parseCaptureDuration(videoTypes)
        Logger.d(LOG_TAG, "captureDuration = $captureDuration")
        // The top activity of the stack hosts the permission flow. A finishing or destroyed one
        // returns false, so dispatchChooser clears the session.
        val activity = ActivityStack.topActivity() ?: return false
        if (activity.isFinishing || activity.isDestroyed) {
            return false
        }
        val callback = this.filePathCallback ?: return false
        // 请求相机和录音权限
        v0_2.b0(activity)
            .r(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
            .g(PermissionRationale("用于聊天页面照片和视频拍摄、视频语音录制功能的使用，拒绝或取消授权将影响以上功能，不影响使用其他服务。"))
            .t(object : h {
                // This runs after the permission flow, so the session is checked again. It cancels
                // when all is false or another activity result is still pending.
                override fun a(permissions: MutableList<String>, all: Boolean) {
                    if (!isCallbackValid(callback)) {
                        return
                    }
                    if (!all) {
                        cancelCallback(callback)
                        return
                    }
                    if (pendingCallback != null) {
                        cancelCallback(callback)
                        return
                    }
                    try {
                        pendingCallback = callback
                        // pendingCallback is set before launching so handleActivityResult can tie
                        // the camera result to this session.
                        launcher.launch(NormalActivity.createIntent(activity, CameraFragment::class.java, Bundle().apply {
                            putInt("Duration", captureDuration)
                        }))
                    } catch (t: Throwable) {
                        if (pendingCallback === callback) {
                            pendingCallback = null
                        }
                        Logger.e(LOG_TAG, "打开拍摄失败：${t.message}")
                        cancelCallback(callback)
                    }
                }

                // This override always cancels; cancelCallback ignores a callback that is no
                // longer current.
                override fun b(permissions: MutableList<String>, doNotAskAgain: Boolean) {
                    cancelCallback(callback)
                }
            })
        return true
    }

    /**
     * Turns the callback-style permission flow into a suspend call. It resumes with all from one
     * override and with false from the other, or when the activity is gone or the request throws.
     * The isActive checks stop a second resume or a resume after cancellation.
     */
    private suspend fun requestMediaPermission(): Boolean = suspendCancellableCoroutine { continuation ->
        val fragment = fragmentRef.get()
        val activity = fragment?.activity
        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            continuation.resume(false)
            return@suspendCancellableCoroutine
        }
        try {
            v0_2.b0(activity)
                .s(PermissionGroups.media())
                .g(PermissionRationale("用于媒体相册的访问。"))
                .t(PermissionResultCallback(continuation))
        } catch (t: Throwable) {
            Logger.e(LOG_TAG, "申请媒体权限失败：${t.message}")
            if (continuation.isActive) {
                continuation.resume(false)
            }
        }
    }

    private fun openMediaPicker(
        fragment: Fragment,
        mediaType: Int,
        videoCount: Int,
        imageCount: Int,
        videoMaxSize: Int,
        imageMaxSize: Int
    ) {
        val callback = this.filePathCallback ?: return
        if (!isCallbackValid(callback)) {
            return
        }
        // Example: MEDIA_TYPE_ALL with 9 images and 9 videos allows 18 in total, of which at most
        // 9 may be videos. The Long sum is clamped to Int.MAX_VALUE.
        val selectionModel = PictureSelectorUtils.create(fragment, mediaType)
        // The shared selector config is read so both filters can see the items already selected.
        val appConfig = SelectorProviders.getInstance().getSelectorConfig()
        val maxSelectNum = when (mediaType) {
            MEDIA_TYPE_ALL -> (imageCount.toLong() + videoCount).coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
            MEDIA_TYPE_IMAGE -> imageCount
            else -> videoCount
        }

        // The limit-tips listener and the filter listener apply the same size and image-count
        // rules; the first also shows a toast.
        selectionModel
            .setSelectorUIStyle(PictureSelectorUtils.defaultStyle())
            .isWithSelectVideoImage(mediaType == MEDIA_TYPE_ALL)
            .setMaxSelectNum(maxSelectNum)
            .setMaxVideoSelectNum(videoCount)
            .isDisplayCamera(false)
            .isGif(false)
            .isPreviewImage(true)
            .isOriginalControl(false)
            .setImageEngine(SelectorImageEngine.create())
            .setPermissionsInterceptListener(SelectorInterceptors.permission())
            .setSandboxFileEngine(SelectorSandboxEngine.create())
            .setCompressEngine(SelectorCompressEngine.create())
            .setSelectLimitTipsListener { context, media, selectConfig, selectCount ->
                rejectMediaWithToast(
                    callback = callback,
                    appConfig = appConfig,
                    videoMaxSize = videoMaxSize,
                    imageMaxSize = imageMaxSize,
                    maxImageFileCount = imageCount,
                    context = context,
                    data = media,
                    selectConfig = selectConfig,
                    selectCount = selectCount
                )
            }
            .setSelectFilterListener { media ->
                isMediaRejected(
                    callback = callback,
                    appConfig = appConfig,
                    videoMaxSize = videoMaxSize,
                    imageMaxSize = imageMaxSize,
                    maxImageFileCount = imageCount,
                    media = media
                )
            }
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: ArrayList<LocalMedia>?) {
                    Logger.d(LOG_TAG, "result.size = ${result?.size}")
                    if (!isCallbackValid(callback)) {
                        return
                    }
                    // Items that fail conversion are dropped with a warning and the rest are still
                    // returned; if none remain, returnResult cancels.
                    val fileUris = result?.mapNotNull { media ->
                        try {
                            media.toFileUri()
                        } catch (t: Throwable) {
                            Logger.e(LOG_TAG, "文件 URI 转换失败：${t.message}")
                            null
                        }
                    }?.toTypedArray()
                    val selectedCount = result?.count { media -> media != null } ?: 0
                    if (fileUris != null && fileUris.size < selectedCount) {
                        ToastUtils.show("部分文件无法读取，请重新选择", true, Gravity.CENTER)
                    }
                    // With no Intent, the picked URIs go in as fallback URIs, so they get the same
                    // FileUriChecker validation as the system chooser's.
                    returnResult(null, fileUris, callback)
                }

                // Dismissing the picker answers the page with null.
                override fun onCancel() {
                    Logger.d(LOG_TAG, "onCancel")
                    cancelCallback(callback)
                }
            })
    }

    /**
     * The callback must still be current, and the fragment must be added and not hidden. It must
     * also have a view whose lifecycle scope is the session's active scope, while the WebView is
     * still referenced. A failed check cancels as a side effect, so callers simply return.
     */
    private fun isCallbackValid(callback: ValueCallback<Array<Uri>>?): Boolean {
        if (callback == null || this.filePathCallback !== callback) {
            return false
        }
        val valid = fragmentRef.get()?.let { fragment ->
            scope?.isActive == true &&
                    webViewRef?.get() != null &&
                    fragment.view != null &&
                    fragment.isAdded &&
                    !fragment.isHidden &&
                    fragment.viewLifecycleOwnerLiveData.value?.lifecycleScope === scope
        } ?: false
        if (!valid) {
            cancelCallback(callback)
        }
        return valid
    }

    /**
     * 选择媒体时的拦截处理，超出大小或数量限制时拒绝并Toast提示
     * @param data LocalMedia? 选择的资源文件
     * @return Boolean 返回是否拒绝选择，true 拒绝
     */
    private fun rejectMediaWithToast(
        callback: ValueCallback<Array<Uri>>?,
        appConfig: SelectorConfig,
        videoMaxSize: Int,
        imageMaxSize: Int,
        maxImageFileCount: Int,
        context: Context?,
        data: LocalMedia?,
        selectConfig: SelectorConfig?,
        selectCount: Int
    ): Boolean {
        // True blocks the item, and an invalid session blocks every item. Items already in the
        // selected result are never blocked.
        if (!isCallbackValid(callback)) {
            return true
        }
        // 如果已经选择过该项则不拦截
        if (data == null || appConfig.selectedResult.contains(data)) {
            return false
        }
        // 判断文件类型
        if (MimeTypeUtils.isVideo(data.mimeType)) {
            val size = data.size
            // Example: 100 MB is 104,857,600 bytes, so a 150 MB video is refused with a toast.
            val limit = videoMaxSize * 1024L * 1024L
            // 视频类型超限大小则拒绝加载
            if (size > limit) {
                ToastUtils.show("不支持发送超过${videoMaxSize}M的视频", true, Gravity.CENTER)
                return true
            }
        } else if (MimeTypeUtils.isImage(data.mimeType)) {
            val size = data.size
            val limit = imageMaxSize * 1024L * 1024L
            // 图片类型超限大小则拒绝加载
            if (size > limit) {
                ToastUtils.show("不支持发送超过${imageMaxSize}M的图片", true, Gravity.CENTER)
                return true
            }
            // 当前数量超出数量限制
            if (appConfig.selectedResult.count { media -> MimeTypeUtils.isImage(media.mimeType) } >= maxImageFileCount) {
                ToastUtils.show("最多选择${maxImageFileCount}张图片", true, Gravity.CENTER)
                return true
            }
        }
        return false
    }

    /**
     * Applies the same rules as rejectMediaWithToast without a toast: oversized videos, oversized
     * images and images over the count are filtered out, and other MIME types pass.
     */
    private fun isMediaRejected(
        callback: ValueCallback<Array<Uri>>?,
        appConfig: SelectorConfig,
        videoMaxSize: Int,
        imageMaxSize: Int,
        maxImageFileCount: Int,
        media: LocalMedia?
    ): Boolean {
        if (!isCallbackValid(callback)) {
            return true
        }
        if (media == null || appConfig.selectedResult.contains(media)) {
            return false
        }
        return when {
            MimeTypeUtils.isVideo(media.mimeType) -> media.size > videoMaxSize * 1024L * 1024L
            MimeTypeUtils.isImage(media.mimeType) -> {
                media.size > imageMaxSize * 1024L * 1024L ||
                    appConfig.selectedResult.count { selectedMedia -> MimeTypeUtils.isImage(selectedMedia.mimeType) } >= maxImageFileCount
            }
            else -> false
        }
    }

    private fun LocalMedia?.toFileUri(): Uri? {
        // Prefers a non-blank availablePath, otherwise realPath.
        val fileSource = this?.availablePath?.takeIf { it.isNotBlank() } ?: this?.realPath ?: return null
        val uri = Uri.parse(fileSource)
        val filePath = when (uri.scheme) {
            // Content URIs are returned unchanged, while file URIs and bare paths must name a
            // readable absolute file. Any other scheme gives null, which onResult drops.
            ContentResolver.SCHEME_CONTENT -> return uri
            ContentResolver.SCHEME_FILE -> uri.path ?: return null
            null -> fileSource
            else -> return null
        }
        // 仅接受可读的本地绝对路径文件
        val file = File(filePath)
        return if (file.isAbsolute && file.isFile && file.canRead()) {
            FileUriUtils.pathToUri(file.absolutePath)
        } else {
            null
        }
    }

    /**
     * Holds the continuation of requestMediaPermission; the isActive checks turn a late or
     * repeated result into a no-op.
     */
    private class PermissionResultCallback(private val continuation: CancellableContinuation<Boolean>) : h {
        override fun a(permissions: MutableList<String>, all: Boolean) {
            if (continuation.isActive) {
                continuation.resume(all)
            }
        }

        override fun b(permissions: MutableList<String>, doNotAskAgain: Boolean) {
            if (continuation.isActive) {
                continuation.resume(false)
            }
        }
    }

    /**
     * 根据返回的文件自行处理回调，发送文件给前端
     * @param data Intent? 返回的文件信息
     * @param fallbackUris Array<Uri>? 直接选择器返回的本地路径（可选）
     */
    private fun returnResult(data: Intent?, fallbackUris: Array<Uri>?, callback: ValueCallback<Array<Uri>>?) {
        Logger.d(LOG_TAG, "开始返回数据")
        // A stale session has already been answered with null by isCallbackValid.
        if (callback == null || !isCallbackValid(callback)) {
            return
        }
        val dataUri = data?.dataString
        val clipData = data?.clipData
        // Multi-select clipData wins over the single data URI, and both win over the fallback
        // URIs; an empty array counts as no result and cancels.
        val pickedUris = when {
            // 处理多选的数据
            clipData != null && clipData.itemCount > 0 -> Array(clipData.itemCount) { i -> clipData.getItemAt(i).uri }
            // 处理单选的情况
            dataUri != null -> arrayOf(Uri.parse(dataUri))
            else -> fallbackUris
        }?.takeIf { it.isNotEmpty() }
        if (pickedUris == null) {
            cancelCallback(callback)
            return
        }
        val fragment = fragmentRef.get() ?: run {
            cancelCallback(callback)
            return
        }
        val contentResolver = fragment.context?.contentResolver ?: run {
            cancelCallback(callback)
            return
        }
        val params = getChooserParams()
        val acceptTypes = params?.first?.flatMap { type ->
            type.split(',')
        } ?: emptyList()
        // 文件类型
        val imageFileType = acceptTypes.firstOrNull {
            it.contains("image/$VERSION_TAG")
        }
        val videoFileType = acceptTypes.firstOrNull {
            it.contains("video/$VERSION_TAG")
        }
        // A video entry with capture marks the result as captured, so FileUriChecker skips count
        // and size limits.
        val captureOnly = videoFileType?.contains(CAPTURE_KEY) == true
        val validationScope = scope ?: return
        // Validation runs on the IO dispatcher inside this scope, so cancelling the session's
        // scope also stops the stream reads.
        validationScope.launch {
            // 过滤，对不符合的元素进行过滤
            val errorMessage = withContext(Dispatchers.IO) {
                // 对选择的文件做过滤处理
                FileUriChecker(
                    pickedUris,
                    contentResolver,
                    videoFileType,
                    imageFileType,
                    captureOnly,
                    this@H5FileChooserHelper
                ).check(this)
            }
            // Cancellation also yields a null message, so the session is checked before anything
            // is delivered.
            if (!isCallbackValid(callback)) {
                return@launch
            }
            if (errorMessage != null) {
                ToastUtils.show(errorMessage, true, Gravity.CENTER)
                cancelCallback(callback)
                return@launch
            }
            // The session is cleared before the callback runs. A re-entrant show call then starts
            // fresh, and a later cancelCallback cannot send null to this callback.
            this@H5FileChooserHelper.filePathCallback = null
            this@H5FileChooserHelper.fileChooserParams = null
            this@H5FileChooserHelper.scope = null
            this@H5FileChooserHelper.webViewRef = null
            try {
                callback.onReceiveValue(pickedUris)
                Logger.d(LOG_TAG, "提交数据成功")
            } catch (t: Throwable) {
                Logger.e(LOG_TAG, "提交数据失败：${t.message}")
                t.printStackTrace()
            }
        }
    }

    /**
     * 文件选择回调结果处理
     */
    private fun handleActivityResult(result: ActivityResult) {
        Logger.d(LOG_TAG, "resultCode = ${result.resultCode} data = ${result.data}")
        // The pending slot is taken and emptied first so the next launch can use it; any result
        // code other than RESULT_OK cancels.
        val callback = this.pendingCallback
        this.pendingCallback = null
        if (!isCallbackValid(callback)) {
            return
        }
        if (result.resultCode == Activity.RESULT_OK) {
            returnResult(result.data, null, callback)
        } else {
            cancelCallback(callback)
        }
    }

    /**
     * 取消当前的文件选择，向前端返回空结果
     */
    fun reset() = cancel()

    /**
     * Answers the current session with null; reset makes the same call.
     */
    fun cancel() {
        cancelCallback()
    }

    /**
     * 取消回调，向前端返回空结果
     */
    private fun cancelCallback(callback: ValueCallback<Array<Uri>>? = this.filePathCallback) {
        // The identity check makes this a no-op for callbacks that are not current. Fields are
        // cleared before onReceiveValue so re-entrant calls see no session.
        Logger.d(LOG_TAG, "mFilePathCallback = ${this.filePathCallback?.hashCode()}")
        if (callback != null && this.filePathCallback === callback) {
            this.filePathCallback = null
            this.fileChooserParams = null
            this.scope = null
            this.webViewRef = null
            try {
                callback.onReceiveValue(null)
            } catch (ignore: Throwable) {
            }
        }
    }

    /**
     * The create through stop overrides only forward to the defaults.
     */
    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
    }

    /**
     * On destroy the live session gets null, any pending result is dropped, and the observer
     * unregisters itself.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        cancelCallback()
        pendingCallback = null
        webViewRef = null
        fileChooserParams = null
        fragmentRef.get()?.lifecycle?.removeObserver(this)
        super.onDestroy(owner)
    }

}
