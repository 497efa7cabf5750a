/*
 * Shares text, web pages, videos and images to WeChat through the WeChat open SDK, from one
 * main-thread coroutine scope. Each public share call hands a message builder to launchShare.
 * launchShare checks that WeChat is installed, runs the builder on the IO dispatcher, wraps the
 * result in a request, validates it and sends it on the main thread. Image shares save the bitmap
 * to the cache directory and pass WeChat a FileProvider URI with read access granted. Thumbnails
 * are fetched synchronously with Glide or fall back to the app icon. WeChat's later answer arrives
 * as an EventBus event and is logged, with a toast only for errors other than user cancel.
 */
package app.share

import android.content.Intent
import android.graphics.Bitmap
import androidx.core.content.FileProvider
import androidx.core.graphics.drawable.toBitmap
import appcontext.AppContextHolder
import com.bumptech.glide.Glide
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.vellevik.lib_base.bean.MessageEvent
import common.EventBusHelper
import coroutine.createJob
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 微信分享工具类
 * - 在内部的主线程协程作用域（Dispatchers.Main.immediate）中执行；
 * - 在后台线程构建 WXMediaMessage，主线程调用微信 API 发送。
 */
object ShareUtils {
    private const val TAG = "ShareUtils"
    private const val WECHAT_PACKAGE = "com.tencent.mm"
    private const val MIN_SUPPORTED_API_VERSION = 0x27000D00

    /** 主线程调度的内部协程作用域 */
    private val scope = CoroutineScope(createJob() + Dispatchers.Main.immediate)

    /**
     * Created on first use, which in launchShare is the install check on the main thread.
     */
    private val wxApi by lazy { createWxApi() }

    /**
     * Registration happens when the object is first accessed, so share responses are only received
     * once some member of ShareUtils has been touched.
     */
    init {
        EventBusHelper.register(this)
    }

    /** WeChat's answer to a share, which WXEntryActivity posts as 655361. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShareResponse(event: MessageEvent<Any>) {
        // Events with any other code are ignored, and so is data that is not a
        // SendMessageToWX.Resp, because the as? cast yields null.
        if (event.code == 655361) (event.data as? SendMessageToWX.Resp)?.let(::handleResponse)
    }

    private fun createWxApi(): IWXAPI =
        WXAPIFactory.createWXAPI(AppContextHolder.get(), "YOUR_WECHAT_APP_ID", true).apply {
            registerApp("YOUR_WECHAT_APP_ID")
        }

    /** 分享文本 */
    fun shareText(text: String) {
        launchShare { WxMessageFactory.createTextMessage(text) }
    }

    /** 分享网页 */
    fun shareWebpage(url: String, title: String? = null, description: String? = null, thumbnailUrl: String? = null) {
        // The thumbnail is loaded inside the builder, so its blocking Glide fetch runs on the IO
        // dispatcher rather than the main thread.
        launchShare { WxMessageFactory.createWebpageMessage(url, title, description).apply { thumbData = loadThumbnail(thumbnailUrl) } }
    }

    /** 分享视频 */
    fun shareVideo(videoUrl: String, title: String? = null, description: String? = null, thumbnailUrl: String? = null) {
        launchShare { WxMessageFactory.createVideoMessage(videoUrl, title, description).apply { thumbData = loadThumbnail(thumbnailUrl) } }
    }

    /** 分享本地图片（映射为 WXImageObject） */
    fun shareImage(bitmap: Bitmap) {
        launchShare { createImageMessage(bitmap) }
    }

    /** 分享网络图片（自动下载） */
    fun shareImageUrl(imageUrl: String) {
        launchShare { createNetworkImageMessage(imageUrl) }
    }

    private fun launchShare(block: () -> WXMediaMessage) {
        scope.launch {
            // The install check runs before the builder, so no image is downloaded or written when
            // WeChat is missing.
            if (!isWeChatInstalled()) {
                ToastUtils.show("您还未安装微信客户端")
                return@launch
            }
            try {
                // Builders may block for up to 20 seconds on a download, so they must not run on
                // the main dispatcher.
                val message = withContext(Dispatchers.IO) { block() }
                val req = WxMessageFactory.createRequest(message)
                if (!req.checkArgs()) {
                    throw IllegalArgumentException("分享内容不符合微信要求")
                }
                wxApi.registerApp("YOUR_WECHAT_APP_ID")
                // Both the send callback and the not-accepted branch below may report failure; the
                // flag makes sure the user sees at most one failure toast per request.
                val responded = AtomicBoolean(false)
                val accepted = wxApi.sendReq(req) { success ->
                    onSendResult(responded, success)
                }
                if (!accepted) {
                    notifySendFailed(responded)
                }
            } catch (ce: CancellationException) {
                throw ce
            } catch (error: Exception) {
                LogUtils.warn(TAG, "准备微信分享失败：${error.javaClass.simpleName}")
                // IllegalArgumentException messages come from this object's own checks and are
                // shown to the user as written; anything else, such as a download timeout, gets
                // the generic message.
                val message = when (error) {
                    is IllegalArgumentException -> error.message ?: "分享内容无效"
                    else -> "分享失败，请检查网络或图片后重试"
                }
                ToastUtils.show(message)
            }
        }
    }

    private fun buildImageMessage(bitmap: Bitmap): WXMediaMessage {
        // A WeChat client that is too old raises IllegalArgumentException, so launchShare shows
        // the upgrade message rather than the generic one.
        if (wxApi.getWXAppSupportAPI() < MIN_SUPPORTED_API_VERSION) {
            throw IllegalArgumentException("微信版本过低，请升级微信后分享图片")
        }

        val context = AppContextHolder.get()
        val cacheDir = context.cacheDir
        val imageFile = ImageUtils.saveToFile(cacheDir, bitmap)
        val authority = "${context.packageName}.fileprovider"
        // The authority must match a FileProvider declared with packageName plus ".fileprovider",
        // otherwise getUriForFile throws and the share fails with the generic message.
        val uri = FileProvider.getUriForFile(context, authority, imageFile)
        // Without this grant WeChat could not read the content URI placed in imagePath.
        context.grantUriPermission(WECHAT_PACKAGE, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)

        val obj = WXImageObject().apply {
            imagePath = uri.toString()
        }
        return WXMediaMessage(obj).apply {
            // The thumbnail is the picture scaled to fit the 256 px that loadThumbnail asks for, so
            // its bytes stay within WeChat's limit.
            val scale = minOf(1f, 256f / maxOf(bitmap.width, bitmap.height))
            // For a 1024×512 bitmap, scale is 0.25, giving 256×128. A 100×50 bitmap keeps scale 1
            // and its size. The maxOf(1, …) keeps a very thin image from reaching a zero
            // dimension.
            thumbData = Bitmap.createScaledBitmap(bitmap, maxOf(1, (bitmap.width * scale).toInt()), maxOf(1, (bitmap.height * scale).toInt()), true).toBytes()
        }
    }

    private fun Bitmap.toBytes(): ByteArray = ImageUtils.bitmapToBytes(this)

    /** 同步加载 bitmap（建议在 IO 线程调用） */
    private fun <T> loadBitmapSync(imageUrl: String, size: Int, transform: (Bitmap) -> T): T {
        val requestManager = Glide.with(AppContextHolder.get())
        val future = requestManager.asBitmap()
            .load(imageUrl)
            .centerInside()
            .dontAnimate()
            .submit(size, size)
        // The bitmap is used by transform before the finally block clears the request, so only the
        // transformed result leaves this method.
        return try {
            // Blocks the calling thread. A timeout or load failure throws here and propagates to
            // the caller's catch.
            val bitmap = future.get(20, TimeUnit.SECONDS)
            transform(bitmap)
        } finally {
            // 主动取消目标，避免资源泄漏
            requestManager.clear(future)
        }
    }

    private fun createBitmapMessage(bitmap: Bitmap): WXMediaMessage {
        return buildImageMessage(bitmap)
    }

    private fun createImageMessage(bitmap: Bitmap): WXMediaMessage {
        if (bitmap.isRecycled) throw IllegalArgumentException("图片已失效，请重试")
        return createBitmapMessage(bitmap)
    }

    private fun createNetworkImageMessage(imageUrl: String): WXMediaMessage {
        if (imageUrl.isBlank()) throw IllegalArgumentException("图片链接为空")
        // 同步下载图片，在 IO 线程构建消息
        return loadBitmapSync(imageUrl, 2048) { bmp -> createBitmapMessage(bmp) }
    }

    /**
     * Returns bytes for every input. A null or blank URL, or any load failure, falls back to the
     * app icon at 128×128.
     */
    private fun loadThumbnail(thumbUrl: String?): ByteArray {
        if (!thumbUrl.isNullOrBlank()) {
            try {
                return loadBitmapSync(thumbUrl, 256) { bmp -> bmp.toBytes() }
            } catch (error: Exception) {
                LogUtils.warn(TAG, "缩略图加载失败，使用应用图标：${error.javaClass.simpleName}")
            }
        }
        // 使用应用图标作为兜底
        val pm = AppContextHolder.get().packageManager
        val icon = pm.getApplicationIcon(AppContextHolder.get().packageName).toBitmap(128, 128)
        return icon.toBytes()
    }

    /**
     * Only failure is acted on; a successful send is left to the later WeChat response.
     */
    private fun onSendResult(responded: AtomicBoolean, success: Boolean) {
        if (!success) {
            notifySendFailed(responded)
        }
    }

    private fun notifySendFailed(responded: AtomicBoolean) {
        // compareAndSet lets only the first failure report for a request show the toast.
        if (responded.compareAndSet(false, true)) {
            ToastUtils.show("无法调起微信分享，请稍后重试")
        }
    }

    /** 检查微信客户端是否已安装 */
    fun isWeChatInstalled(): Boolean {
        return try {
            wxApi.isWXAppInstalled
        } catch (error: Exception) {
            LogUtils.warn(TAG, "检查微信安装状态失败：${error.javaClass.simpleName}")
            false
        }
    }

    /** 微信分享回调处理 */
    fun handleResponse(response: SendMessageToWX.Resp) {
        // Success and user cancel are only logged. Every other error code is logged and shown to
        // the user with its numeric code.
        when (response.errCode) {
            BaseResp.ErrCode.ERR_OK -> {
                LogUtils.info(TAG, "微信分享返回成功回调")
            }
            BaseResp.ErrCode.ERR_USER_CANCEL -> {
                LogUtils.info(TAG, "微信分享已取消")
            }
            else -> {
                LogUtils.warn(TAG, "微信分享失败，错误码：${response.errCode}")
                ToastUtils.show("微信分享失败（${response.errCode}）")
            }
        }
    }
}
