package com.norvovia.ui.web.tbs

import android.annotation.TargetApi
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.net.toUri
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding

import common.EventBusHelper
import app.share.Logger
import app.share.ToastUtils
import app.share.UserSession
import appcontext.AppContextHolder
import app.wxlogin.MessageDialog
import listener.ReloadCallback
import wd.UiRefreshListener
import app.ui.ViewUtils
import webbridge.BottomInsetProvider
import webbridge.HomePopupHost
import app.download.JsProvider
import app.download.LkLWebBridge
import app.download.PageScript
import app.download.PerfLogger
import app.download.PopupScript
import app.download.SdkManagerBridge
import app.download.WebFragmentHost
import app.download.WebLifecycleListener
import app.download.WebLogBridge
import app.webcache.BottomInsetScript
import app.webcache.H5CacheManager
import app.webcache.H5ResourceRequest
import app.webcache.HomePopupBridge
import app.webcache.MediaPermissionRequest
import app.webcache.ScrollCheckCoordinator
import app.webcache.WebComponent

import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.ScrollBoundaryDecider
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.smtt.export.external.extension.proxy.ProxyWebChromeClientExtension
import com.tencent.smtt.export.external.interfaces.ConsoleMessage
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient
import com.tencent.smtt.export.external.interfaces.MediaAccessPermissionsCallback
import com.tencent.smtt.export.external.interfaces.PermissionRequest
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.CookieSyncManager
import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.vellevik.lib_base.base.BaseFragment
import com.vellevik.lib_base.base.BaseViewModel
import com.vellevik.lib_base.bean.MessageEvent
import com.norvovia.databinding.WebErrorPageBinding
import com.norvovia.flutter.navigation.ShortVideoRoutes
import com.norvovia.ui.web.WebJsBridge
import com.norvovia.ui.web.utils.H5FileChooserHelper
import com.norvovia.ui.web.utils.WebImageFileChooserHelper
import com.norvovia.ui.web.utils.WebMediaPermissionHelper
import com.norvovia.uploadtool.LogUploadInfoUtils
import com.norvovia.uploadtool.VZanSDKLogBean
import com.norvovia.utils.IntentUtils
import com.norvovia.utils.LiveRoomsSwitchUtils
import com.norvovia.utils.LogFileOutputUtils
import com.norvovia.utils.MemoryUtils
import com.norvovia.utils.WebViewConfig
import com.norvovia.viewmodel.BaseWebViewViewModel

import java.net.URI

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * 多个H5页面共用的 TBS WebView 基类
 */
abstract class BaseTbsWebViewFragment<VM : BaseViewModel, VB : ViewBinding> : BaseFragment<VM, VB>(),
    UiRefreshListener, ReloadCallback,
    WebComponent.WebComponentHost, WebLifecycleListener, WebFragmentHost {

    /**
     * The WebView exists only between initData and onDestroyView, and it is also set to null after
     * its render process dies, so every use goes through a safe call and becomes a no-op once it
     * is gone. The custom JVM names keep the property accessors from clashing with the explicit
     * getWebView() function declared further down.
     */
    @get:JvmName("webViewOrNull") @set:JvmName("setWebViewOrNull") var webView: WebView? = null
    /**
     * Created only in initWebView, and only when the host activity implements HomePopupHost.
     * Otherwise it stays null and every popup call below is skipped.
     */
    private var homePopupBridge: HomePopupBridge? = null
    /**
     * Always kept at zero or above by setBottomInset. It is reset to 0 in onDestroyView and pushed
     * as 0 while the fragment is hidden.
     */
    private var bottomInset = 0 // 告诉H5 活动的高度
    /**
     * Holds the page's upload callback while the system picker opened by openImageActivity is
     * showing. Every path that drops it (a new chooser request, a cancelled result, view teardown)
     * first calls it with null and then clears it, so the page always gets an answer.
     */
    private var fileUploadCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Records the URL text of the error most recently shown by showErrorText or showErrorUri.
     */
    private var lastErrorDetail: String? = null
    /**
     * Set by loadUrl when the caller asks for history to be cleared. onPageStarted moves it to
     * each redirect target, and onPageFinished clears history once the finished URL equals it,
     * then resets it to null.
     */
    private var pendingReloadUrl: String? = null
    /**
     * The debug polling job started by loadUrl. It is cancelled at the start of every loadUrl, so
     * at most one polling loop runs per fragment.
     */
    private var perfScriptJob: Job? = null
    /**
     * The debug injection script, cached after its first load so later onPageStarted calls can
     * inject it without waiting.
     */
    private var asyncScript: String? = null
    /**
     * Captured when the fragment object is constructed. The debug performance logs measure both
     * initialization time and time to page finish against it.
     */
    private val pageStartTime = System.currentTimeMillis()

    /**
     * Reacts only to width changes. For example, a width going from 720 (0..720) to 1080 (0..1080)
     * re-sends the bottom inset, because the inset script is built from the view width. A
     * height-only change, such as the keyboard opening, does nothing.
     */
    private val layoutChangeListener = View.OnLayoutChangeListener { _, left, _, right, _, oldLeft, _, oldRight, _ -> if ((right - left) != (oldRight - oldLeft)) updateBottomInset() }

    val logTag = "WebTBS===>"

    /**
     * Created on first use and registered in initWebView under the JavaScript name "android".
     */
    val jsBridge: WebJsBridge by lazy { WebJsBridge(this) }

    /**
     * Inflated with no parent. showErrorPage adds it over the WebView's container on first use,
     * and loadUrl hides it again.
     */
    private val errorPageView: View by lazy {
        LayoutInflater.from(context).inflate(com.norvovia.R.layout.web_error_page, null)
    }

    /**
     * Binds the lazily inflated error view; its text field is filled in by the error helpers.
     */
    private val errorPageBinding: WebErrorPageBinding by lazy {
        WebErrorPageBinding.bind(errorPageView)
    }

    /**
     * Scoped to the fragment instead of its view, so the URL, retry counters and agent id survive
     * view recreation.
     */
    val webViewModel: BaseWebViewViewModel by lazy {
        ViewModelProvider(this).get(BaseWebViewViewModel::class.java)
    }

    /**
     * The web log file is shared by the debug logging helpers, the performance logger and the
     * debug overlay.
     */
    private val webLogOutput: LogFileOutputUtils by lazy { JsProvider.createWebLogOutput() }
    private val perfLogger: PerfLogger by lazy { PerfLogger(this, webLogOutput) }
    private val networkLogOutput: LogFileOutputUtils by lazy { JsProvider.createNetworkLogOutput() }
    private val networkLogger: WebLogBridge by lazy { WebLogBridge(this, networkLogOutput) }
    /**
     * Visibility is set once, from debug mode, when the view is first created; onResume applies it
     * again so a later mode switch takes effect.
     */
    private val debugView: TextView by lazy { JsProvider.createDebugView(this, webLogOutput, networkLogOutput).also { if (JsProvider.isDebugMode()) ViewUtils.show(it) else ViewUtils.hide(it) } }
    /**
     * Reads the live WebView on every call. A missing WebView counts as "cannot scroll up" with
     * content height 0.
     */
    private val pullRefreshBridge: ScrollCheckCoordinator by lazy {
        ScrollCheckCoordinator({ webView?.canScrollVertically(-1) == true }, { webView?.contentHeight ?: 0 })
    }
    /**
     * Passed to H5CacheManager for each intercepted request; reloadPage turns its cache off before
     * reloading.
     */
    val baseComponent: WebComponent by lazy { getComponent() }

    /**
     * Also a construction timestamp, but used only by logTimed to stamp each step with the elapsed
     * milliseconds.
     */
    private val createTime = System.currentTimeMillis()
    /**
     * Updated each time reloadPage runs and writable only from this class.
     */
    var lastRetryTime = System.currentTimeMillis()
        private set
    /**
     * These helpers are built with the fragment at construction time, before any view exists.
     */
    private val h5FileChooser = H5FileChooserHelper(this)
    private val imageFileChooser = WebImageFileChooserHelper(this)
    private val mediaPermissionHelper = WebMediaPermissionHelper(this)

    /**
     * Re-reads getRefreshLayout() on every access instead of caching it; the JVM name avoids a
     * clash with that function.
     */
    @get:JvmName("refreshLayoutOrNull") val refreshLayout: SmartRefreshLayout? get() = getRefreshLayout()

    /**
     * May return null, in which case setupRefreshLayout does nothing and the finishRefresh calls
     * are no-ops.
     */
    abstract fun getRefreshLayout(): SmartRefreshLayout?

    abstract fun createWebView(): WebView

    override fun getComponent(): WebComponent = super.getComponent()

    open fun setupViews() {}

    /**
     * Runs the base setup first, then the subclass hook.
     */
    override fun initViews() {
        super.initViews()
        setupViews()
    }

    /**
     * The order matters: EventBus registration and the flow collectors start first, then the
     * WebView is created, configured by initWebView, and finally wired to the refresh layout. The
     * collectors use viewLifecycleOwner, so they stop when the view is destroyed, and
     * onDestroyView unregisters EventBus.
     */
    override fun initData() {
        logDebug("initData url = ${webViewModel.url}")
        logTimed("initData 开始")
        EventBusHelper.register(this)
        // Each flow is collected in its own coroutine because collect suspends for as long as the
        // flow stays active.
        viewLifecycleOwner.lifecycleScope.launch {
            webViewModel.getCookieFlow().collect(CookieSyncCollector(this@BaseTbsWebViewFragment, this))
        }
        viewLifecycleOwner.lifecycleScope.launch {
            webViewModel.getSubscribeFlow().collect(RefreshCollector(this@BaseTbsWebViewFragment))
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // Any emission of the debug flow triggers a full reload through toRefresh.
            LiveRoomsSwitchUtils.mWebDebugFlow.collect { toRefresh() }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            webViewModel.getHistoryFlow().collect(TopicCollector(this@BaseTbsWebViewFragment))
        }
        viewLifecycleOwner.lifecycleScope.launch {
            webViewModel.getAlertFlow().collect(NoticeToggleCollector(this@BaseTbsWebViewFragment))
        }
        if (JsProvider.isDebugMode()) {
            // Pre-loads the debug script in the fragment's scope. If it isn't ready when
            // onPageStarted runs, onPageStarted loads it itself.
            lifecycleScope.launch { asyncScript = JsProvider.loadInjectScript() }
        }
        // The WebView must exist before initWebView, because every setting and bridge call there
        // is a safe call that would silently do nothing on null.
        webView = createWebView()
        webView?.addOnLayoutChangeListener(layoutChangeListener)
        // The listener returns false, so the WebView still handles every touch; only ACTION_DOWN
        // is reported to the pull-refresh coordinator.
        webView?.setOnTouchListener { _, event ->
            if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                pullRefreshBridge.onTouchDown()
            }
            false
        }
        initWebView()
        setupRefreshLayout()
        logTimed("initData 结束")
    }

    open fun logConsole(msg: String) {
    }

    /**
     * onHiddenChanged uses this to pause the WebView while hidden and resume it when shown.
     */
    open fun setWebPaused(paused: Boolean) {
        if (paused) {
            webView?.onPause()
        } else {
            webView?.onResume()
        }
    }

    /**
     * Unlike resumeWebView, this leaves the JavaScript timers running.
     */
    open fun pauseWebView() {
        webView?.onPause()  // WebView 内部会暂停解析和视频播放
    }

    /**
     * Timers are resumed even while the fragment is hidden, but rendering and playback resume only
     * when it is visible.
     */
    open fun resumeWebView() {
        webView?.resumeTimers()  // 确保 JS 定时器恢复
        if (!isHidden) {
            webView?.onResume()   // 恢复 WebView 解析和播放
        }
    }

    /**
     * Turns the cache component off so the reload skips cached H5 responses, and stops any load in
     * progress before reloading. The spinner is closed after 500 ms even if no page callback
     * arrives.
     */
    override fun reloadPage() {
        super.reloadPage()
        baseComponent.setUseCache(false)
        lastRetryTime = System.currentTimeMillis()
        webView?.stopLoading()
        webView?.reload()
        lifecycleScope.launch {
            delay(500)
            refreshLayout?.finishRefresh()
        }
    }

    /**
     * The tag is only logged; the refresh always goes through toRefresh and therefore through a
     * full loadUrl.
     */
    override fun onUIRefresh(tag: Any) {
        super.onUIRefresh(tag)
        val url = webViewModel.url
        logDebug("onUIRefresh tag = $tag url = $url")
        toRefresh()
    }

    open fun onWebViewReady() {
        // 在 WebView 初始化结束时调用
    }

    /**
     * Runs at the end of onPageFinished. Subclasses that override it should call super, or the
     * pull-refresh coordinator misses the page-finished script.
     */
    open fun onPageFinishedHook(view: WebView?, url: String?) {
        view?.evaluateJavascript(pullRefreshBridge.pageFinishedScript(url), null)
        refreshLayout?.finishRefresh()
    }

    /**
     * Runs at the end of onPageStarted. It tells the pull-refresh coordinator which URL started
     * and closes any open refresh spinner.
     */
    open fun onPageStartedHook(view: WebView, url: String?, favicon: Bitmap?) {
        pullRefreshBridge.onPageStarted(url)
        refreshLayout?.finishRefresh()
    }

    /**
     * Built when the fragment is constructed but attached only in initWebView. The private helpers
     * inside it share the fragment's error view and retry state.
     */
    private val webViewClient = object : WebViewClient() {
        // Set per client instance, so only the first onPageFinished writes the "Perf===>" line;
        // the file-based performance log is written on every finish.
        private var perfLogPending = true

        override fun onDetectedBlankScreen(url: String?, blankTime: Int) {
            super.onDetectedBlankScreen(url, blankTime)
            Logger.debug(logTag, "onDetectedBlankScreen: $url")
        }

        override fun onLoadResource(view: WebView?, url: String?) {
            super.onLoadResource(view, url)
            logDebug("onLoadResource url = $url")
            // Favicon loads are also logged at info level, outside debug mode.
            if (url.toString().contains("favicon.ico")) {
                Logger.info(logTag, "onLoadResource: $url")
            }
        }

        override fun onPageCommitVisible(view: WebView?, url: String?) {
            super.onPageCommitVisible(view, url)
            logDebug("onPageCommitVisible url = $url")
            injectPopupScript(view, url)
            // Only commits of the current WebView at its current URL update the inset. This skips
            // callbacks from a WebView that has since been replaced.
            if (view === webView && url == view?.url) updateBottomInset()
            logTimed("onPageCommitVisible")
        }

        override fun onPageFinished(view: WebView, url: String?) {
            logDebug("onPageFinished url = $url")
            logTimed("onPageFinished $url")
            // Example: a fallback load of page B sets pendingReloadUrl to B, and onPageStarted
            // moves it along if B redirects. Only when B finishes as the WebView's current URL is
            // history cleared, so Back cannot return to the failed attempts.
            if (pendingReloadUrl != null && url == pendingReloadUrl && url == view.url) {
                // 只在“最终页面已经正确加载完成”后才清理历史记录。
                pendingReloadUrl = null
                view.clearHistory()
            }
            // Clears the loading flag that retryOnDnsError sets before each retry.
            webViewModel.setLoaded(false)
            Logger.debug(logTag, "onPageFinished: $url")
            super.onPageFinished(view, url)
            onPageFinishedHook(view, url)
            homePopupBridge?.finishNavigation()
            injectPopupScript(view, url)
            if (view === webView && url == view.url) updateBottomInset()

            // Both scripts are injected again on every page finish, after the popup script and the
            // inset update.
            view.evaluateJavascript(PageScript.script(), null)
            view.evaluateJavascript(PopupScript.script(), null)
            if (JsProvider.isDebugMode()) {
                perfLogger.log(
                    "${this@BaseTbsWebViewFragment.javaClass.simpleName} onPageFinished 界面从打开到加载完成耗时 " +
                        "${System.currentTimeMillis() - pageStartTime} ms"
                )
                if (perfLogPending) {
                    Logger.debug("Perf===>", "onPageFinished 界面从打开到加载完成耗时 " +
                            "${System.currentTimeMillis() - pageStartTime} ms")
                    perfLogPending = false
                }
            }
            // A title containing "/" (for example "m.example.com/page") is skipped, so URL-like
            // titles never reach onTitleReceived.
            val title = view.title
            if (!TextUtils.isEmpty(title)) {
                if (!title!!.contains("/")) {
                    onTitleReceived(title)
                }
            }
        }

        // Resets the per-page file chooser and popup state before anything else, so a new
        // navigation never inherits them.
        override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
            logDebug("onPageStarted url = $url")
            h5FileChooser.reset()
            homePopupBridge?.reset()
            logTimed("onPageStarted $url")
            // Only moves a pending clear-history marker that already exists; this is how it
            // follows redirects.
            if (pendingReloadUrl != null && url != null) pendingReloadUrl = url
            // Wrapped because setCookies calls requireActivity, which throws once the fragment is
            // detached. The debug report is requested only for order-check pages.
            runCatching { setCookies(url, url != null && url.contains("live/m/order/checkorder")) }
            if (url != null) {
                // The hook receives the host when the URL parses as a java.net.URI; if parsing
                // throws, for example on a URL with spaces, it receives the raw URL instead.
                try {
                    onPageHostChanged(URI(url).host)
                } catch (e: Exception) {
                    onPageHostChanged(url)
                }
            }
            super.onPageStarted(view, url, favicon)
            // Debug only: the cached script is injected right away; otherwise it is loaded, cached
            // and injected once available.
            if (JsProvider.isDebugMode()) {
                val script = asyncScript
                if (script != null && script.isNotEmpty()) {
                    webView?.evaluateJavascript(script, null)
                } else {
                    lifecycleScope.launch {
                        val loaded = JsProvider.loadInjectScript()
                        asyncScript = loaded
                        if (!loaded.isNullOrEmpty()) {
                            webView?.evaluateJavascript(loaded, null)
                        }
                    }
                }
            }
            onPageStartedHook(view, url, favicon)
            Logger.debug(logTag, "onPageStarted: $url")
        }

        // Logs app and WebView memory, uploads the event, and detaches and destroys the dead
        // WebView. Returning true reports the renderer loss as handled; every later webView call
        // then becomes a no-op until the view is recreated.
        override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
            logDebug("onRenderProcessGone didCrash = ${detail?.didCrash()}")
            homePopupBridge?.dismiss()
            var info = ""
            var webMem = ""
            try {
                info = MemoryUtils.getAppMemoryInfo(requireContext())
                val webViewInfo = try {
                    // Reads the system WebView package through the platform API, separately from
                    // X5. Any failure becomes a text message, so the memory report is still
                    // written.
                    val web = android.webkit.WebView.getCurrentWebViewPackage()
                    if (web != null) {
                        "WebView 版本：${web.versionName}, 包名：${web.packageName}"
                    } else {
                        "无法获取 WebView 信息"
                    }
                } catch (e: Exception) {
                    "获取 WebView 信息失败：${e.message}"
                }
                webMem = MemoryUtils.getWebViewMemoryUsage(webViewInfo)
                Logger.info("MemoryInfo", "$info\n$webMem")
            } catch (e: Exception) {
                Logger.info("MemoryInfo", "获取内存信息失败：${e.message}")
            }
            // The upload tells a renderer crash apart from a kill by the system. Newlines are
            // replaced with "|" so the memory text stays on one line inside the query string.
            if (detail?.didCrash() == true) {
                LogUploadInfoUtils.uploadInfo(7004, "0", 0L, "&event=onRenderProcessGone&detail=崩溃了&memory_info=${info.replace("\n", "|")}&webViewMemory=$webMem")
            } else {
                LogUploadInfoUtils.uploadInfo(7004, "0", 0L, "&event=onRenderProcessGone&detail=系统因内存不足终止了渲染进程&memory_info=${info.replace("\n", "|")}&webViewMemory=$webMem")
            }
            // The dead WebView can't be used again: it leaves the screen and is released.
            if (view != null && view === webView) {
                (view.parent as? ViewGroup)?.removeView(view)
                view.destroy()
                webView = null
            }
            return true
        }

        /**
         * 处理 WebView 加载错误；主框架的域名解析、连接、超时和 SSL 握手失败会交给 [retryOnDnsError] 重试
         */
        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            // Main-frame errors update the pull-refresh coordinator and close the home popup,
            // before the ignorable-resource check can return early.
            super.onReceivedError(view, request, error)
            logError("onReceivedError url = ${request?.url} errorCode = ${error?.errorCode} description = ${error?.description}")
            if (request != null && request.isForMainFrame) {
                pullRefreshBridge.onMainFrameError()
                homePopupBridge?.dismiss()
            }
            // With a null request this becomes the text "null", which isIgnorableResource does not
            // match.
            val url = request?.url.toString()
            if (isIgnorableResource(url)) {
                Logger.debug(logTag, "忽略次要资源错误(onReceivedError): $url")
                return
            }
            // A null error maps to -1, which falls through to the generic branch below.
            val errorCode = error?.errorCode ?: -1
            val errorDesc = error?.description?.toString() ?: "未知错误"

            // 提取 URL：先尝试从 request 获取，如果为空则使用当前加载的 URL
            val currentUrl = request?.url?.toString() ?: webViewModel.url
            val isMainFrame = request?.isForMainFrame == true

            // For host lookup, connect, timeout and SSL handshake failures, a main-frame error
            // goes to the retry chain and a subresource error shows the error page directly.
            // Redirect loops and unsupported schemes always show the error page.
            when (errorCode) {
                ERROR_HOST_LOOKUP -> {
                    // -2: 无法解析域名
                    if (isMainFrame) {
                        retryOnDnsError(currentUrl, errorDesc)
                    } else {
                        showErrorUri(errorCode, "无法解析域名，请检查网络连接", request?.url)
                    }
                }

                ERROR_CONNECT -> {
                    // -6: 无法连接到服务器
                    if (isMainFrame) {
                        retryOnDnsError(currentUrl, errorDesc)
                    } else {
                        showErrorUri(errorCode, "无法连接到服务器", request?.url)
                    }
                }

                ERROR_TIMEOUT -> {
                    // -8: 连接服务器超时
                    if (isMainFrame) {
                        retryOnDnsError(currentUrl, errorDesc)
                    } else {
                        showErrorUri(errorCode, "连接服务器超时", request?.url)
                    }
                }

                ERROR_REDIRECT_LOOP -> {
                    // -9: 页面重定向循环（直接显示错误，不重试）
                    showErrorUri(errorCode, "页面重定向循环", request?.url)
                }

                ERROR_UNSUPPORTED_SCHEME -> {
                    // -10: 不支持的协议（直接显示错误，不重试）
                    showErrorUri(errorCode, "不支持的URL协议", request?.url)
                }

                ERROR_FAILED_SSL_HANDSHAKE -> {
                    // -11: SSL连接建立失败
                    if (isMainFrame) {
                        retryOnDnsError(currentUrl, errorDesc)
                    } else {
                        showErrorUri(errorCode, "SSL连接建立失败", request?.url)
                    }
                }

                else -> {
                    // Any other code shows the error page with the WebView's own description, or
                    // "未知错误" when there is none.
                    showErrorUri(errorCode, errorDesc, request?.url)
                }
            }
        }

        // Unlike onReceivedError, every HTTP error that isn't an ignorable icon or thumbnail shows
        // the error page, including errors on subresources. It is never retried.
        override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
            super.onReceivedHttpError(view, request, errorResponse)
            logError("onReceivedHttpError url = ${request?.url} statusCode = ${errorResponse?.statusCode}")
            if (request != null && request.isForMainFrame) {
                pullRefreshBridge.onMainFrameError()
                homePopupBridge?.dismiss()
            }
            val url = request?.url.toString()
            val code = errorResponse?.statusCode
            Logger.debug(logTag, "onReceivedHttpError: $code, url=$url")

            // 忽略次要资源
            if (isIgnorableResource(url)) {
                Logger.debug(logTag, "忽略次要资源错误: $url")
                return
            }

            // The code is null when errorResponse is null, which lands in the generic "HTTP错误"
            // message.
            val message = when (code) {
                404 -> "访问的页面不存在"
                403 -> "您没有权限访问该页面"
                500 -> "服务器内部错误"
                502 -> "网关响应无效"
                503 -> "服务器暂时无法处理请求"
                else -> "HTTP错误"
            }
            showErrorUri(code, message, request?.url)
        }

        // The handler is cancelled for every SSL error, so the page never continues past one. Only
        // the mismatch case also reports the host and shows the error page.
        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler, error: SslError?) {
            try {
                logDebug("onReceivedSslError url = ${view?.url} SslError = $error")
            } catch (_: Throwable) {
            }
            Logger.debug(logTag, "onReceivedSslError: $error")
            try {
                // 2: 证书域名不匹配
                if (error != null && error.primaryError == 2) {
                    onPageHostChanged("SSL ERR(Hostname Mismatch)")
                    showErrorText(error.primaryError, "SSL ERR(Hostname Mismatch)", error.url)
                }
                handler.cancel()
            } catch (_: Exception) {
            }
        }

        // Only requests that carry a URL, a method and headers are offered to H5CacheManager. When
        // it returns null, the super result lets the WebView fetch from the network.
        override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
            logDebug("shouldInterceptRequest url = ${request?.url}")
            if (request?.isForMainFrame == true) {  // 只记录主页面请求
                logTimed("shouldInterceptRequest 主页面请求")
            }
            val uri = request?.url ?: return super.shouldInterceptRequest(view, request)
            val method = request.method ?: return super.shouldInterceptRequest(view, request)
            val headers = request.requestHeaders ?: return super.shouldInterceptRequest(view, request)
            val isMainFrame = request.isForMainFrame
            val webResponse = H5CacheManager.interceptRequest(
                H5ResourceRequest(uri, method, headers, isMainFrame),
                baseComponent
            ) ?: return super.shouldInterceptRequest(view, request)

            // Every part of the cached response is read inside runCatching, so a failure while
            // adapting it falls into the branch below instead of escaping into the WebView.
            val response = runCatching {
                WebResourceResponse(
                    webResponse.readMimeType(),
                    webResponse.readEncoding(),
                    webResponse.readStatusCode(),
                    webResponse.readReasonPhrase(),
                    webResponse.readResponseHeaders(),
                    webResponse.readData()
                )
            }
            // On failure the cached stream is closed and the error logged. getOrNull then returns
            // null, which makes the WebView load the resource itself.
            val failure = response.exceptionOrNull()
            if (failure != null) {
                runCatching { webResponse.readData().close() }
                H5CacheManager.logError("WebView缓存响应适配失败", failure)
                super.shouldInterceptRequest(view, request)
            }
            return response.getOrNull()
        }

        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            logDebug("shouldOverrideUrlLoading url = ${request?.url}")

            val url = request?.url?.toString()

            // 业务路由先于“话题页放行”，保证 H5 路由也能拉起 Flutter
            if (request?.isForMainFrame == true && openFlutterBusinessPage(url)) {
                return true
            }

            if (url != null) {
                val topicPageUrl = WebViewConfig.isTopicPageUrl(url)
                Logger.debug(logTag, "BaseTbsWebViewFragment.shouldOverrideUrlLoading >>>> isTopicPage: $topicPageUrl, url: $url")
                if (topicPageUrl) {
                    if (shouldOverrideTopicUrl(view, request)) return true
                    return super.shouldOverrideUrlLoading(view, request)
                }
            }

            Logger.debug(logTag, "WebViewClient.shouldOverrideUrlLoading url = $url")
            // 微信支付
            if (handleExternalRequest(view, request)) return true
            return super.shouldOverrideUrlLoading(view, request)
        }

        /**
         * 这里用于具体处理 网页重定向 具体实现
         * @param view 请求的WebView
         * @param url 请求的URL
         * @return true 代表拦截此请求
         */
        @Suppress("DEPRECATION")
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            // The older String overload follows almost the same order, with three differences: the
            // Flutter check has no main-frame test, topic pages always load in the WebView, and
            // handleOverrideUrl also intercepts the native personal-center page.
            val isFlutterPage = openFlutterBusinessPage(url)
            logDebug("shouldOverrideUrlLoading url = $url openFlutterBusinessPage = $isFlutterPage")
            if (isFlutterPage) {
                return true
            }
            if (url != null && WebViewConfig.isTopicPageUrl(url)) return false

            Logger.debug(logTag, "WebViewClient.shouldOverrideUrlLoading url = $url")
            // 微信支付
            if (handleOverrideUrl(view, url)) return true
            return super.shouldOverrideUrlLoading(view, url)
        }


        /** 处理外部请求（包括 URL scheme 跳转等）返回 true 表示已处理 */
        private fun handleExternalRequest(view: WebView?, request: WebResourceRequest?): Boolean {
            // Returns false for a blank URL so the WebView loads it normally. A WeChat pay link
            // counts as handled even when no app could open it, after showing a toast.
            val requestUrl = request?.url?.toString()
            Logger.debug(logTag, "handleExternalRequest >>> url: $requestUrl")
            if (requestUrl.isNullOrBlank()) return false
            if (requestUrl.startsWith("intent://", ignoreCase = true)) {
                return handleIntentUrl(view, requestUrl)
            }
            return try {
                if (requestUrl.startsWith("weixin://wap/pay?")) {
                    try {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(requestUrl))
                        startActivity(intent)
                    } catch (_: Exception) {
                        ToastUtils.show("未安装微信")
                    }
                    true
                } else {
                    false
                }
            } catch (_: Exception) {
                false
            }
        }

        /** 处理外部请求（包括 URL scheme 跳转等）返回 true 表示已处理 */
        private fun handleOverrideUrl(view: WebView?, url: String?): Boolean {
            if (url.isNullOrBlank()) return false
            // When the native personal center is enabled, any URL containing "/mine/index" opens
            // the native screen instead of the H5 page.
            if (LiveRoomsSwitchUtils.isNativeMine() && url.contains("/mine/index")) {
                Logger.debug(logTag, "shouldOverrideUrlLoading 拦截个人中心跳转: $url")
                WebViewConfig.goCenter()
                return true
            }
            if (url.startsWith("intent://", ignoreCase = true)) {
                return handleIntentUrl(view, url)
            }
            return try {
                if (url.startsWith("weixin://wap/pay?")) {
                    try {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        startActivity(intent)
                    } catch (_: Exception) {
                        ToastUtils.show("未安装微信")
                    }
                    true
                } else {
                    false
                }
            } catch (_: Exception) {
                false
            }
        }

        /** 处理 intent:// 协议 */
        private fun handleIntentUrl(view: WebView?, url: String): Boolean {
            // The BROWSABLE category is added and any component or selector named in the URL is
            // cleared, so the system picks the target from browsable activities that match the
            // intent's action and data.
            val intent = try {
                Intent.parseUri(url, Intent.URI_INTENT_SCHEME).apply {
                    addCategory(Intent.CATEGORY_BROWSABLE)
                    component = null
                    selector = null
                }
            } catch (e: Exception) {
                Logger.info(logTag, "Unable to parse intent url: $url, error: $e")
                return true
            }
            // The fallback URL extra is dropped; nothing here loads it.
            intent.removeExtra("browser_fallback_url")

            return try {
                val context = view?.context ?: error("WebView context is unavailable")
                context.startActivity(intent)
                true
            } catch (e: ActivityNotFoundException) {
                Logger.info(logTag, "Target app is not installed for intent url: $url, error: $e")
                true
            } catch (e: Exception) {
                Logger.info(logTag, "Unable to open intent url: $url, error: $e")
                true
            }
        }

        // Examples: "…/favicon.ico" and "…/app-icon.png" are ignored, while "…/banner.png" and the
        // empty string are not. Matching is case-insensitive.
        private fun isIgnorableResource(url: String): Boolean {
            if (url.isEmpty()) return false
            val lower = url.lowercase()
            return lower.endsWith(".ico") ||
                lower.contains("favicon") ||
                (lower.endsWith(".png") && lower.contains("icon")) ||
                (lower.endsWith(".jpg") && lower.contains("thumb")) ||
                (lower.endsWith(".gif") && lower.contains("icon"))
        }

        // Both error helpers fill in the same text layout, "错误码：code", the message and the URL,
        // record the URL and then show the page.
        private fun showErrorText(code: Int, msg: String, url: String?) {
            errorPageBinding.tvErrorInfo.text = "错误码：${code}\n $msg \n $url"
            lastErrorDetail = url
            showErrorPage()
        }

        // The code is printed as "null" when the HTTP error had no response.
        private fun showErrorUri(code: Int?, msg: String, uri: Uri?) {
            errorPageBinding.tvErrorInfo.text = "错误码：${code}\n $msg \n ${uri?.toString()}"
            lastErrorDetail = uri?.toString()
            showErrorPage()
        }

        /**
         * DNS 等网络错误后的重试：先按原地址重试 2 次，之后切换一次兜底域名，
         * 兜底域名也失败时显示错误页面。
         *
         * @param overrideUrl 要重试的URL（如果为null，使用当前加载的 URL）
         * @param reason 失败原因（用于日志）
         */
        private fun retryOnDnsError(overrideUrl: String?, reason: String) {
            // Trace for one URL: retry count 0 → 1 and reload, 1 → 2 and reload, then one
            // fallback-domain load, then the error page, which is at most four loads. The counters
            // live in the view model, and loadUrl resets them only when webViewModel.isRetrying()
            // is false.
            if (webViewModel.getRetryCount() < 2) {
                webViewModel.setRetryCount(webViewModel.getRetryCount() + 1)
                webViewModel.setLoaded(true)
                // A null override falls back to the URL currently stored in the view model.
                val urlToLoad = overrideUrl ?: webViewModel.url
                Logger.info(logTag, "DNS解析失败，${this}第${webViewModel.getRetryCount()}次重试: $urlToLoad")
                LogUploadInfoUtils.uploadInfo(7011, "0", 0L, "DNS重试第${webViewModel.getRetryCount()}次，${this}原因：$reason，URL：$urlToLoad")
                loadUrl(urlToLoad)
            } else {
                if (!webViewModel.isFallbackLoaded()) {
                    webViewModel.setFallbackLoaded(true)
                    webViewModel.setLoaded(true)

                    // The fallback load clears history once it finishes, so the failed attempts
                    // don't stay on the back stack.
                    val fallbackUrl = WebViewConfig.replaceDomainForFallback(overrideUrl ?: webViewModel.url)
                    Logger.info(logTag, "DNS重试耗尽，使用兜底域名${this}: $fallbackUrl")

                    LogUploadInfoUtils.uploadInfo(7011, "0", 0L,
                        "DNS重试耗尽，切换兜底域名，原因：${reason}，原URL：${overrideUrl}，兜底URL：${fallbackUrl}")

                    // 使用替换后的 URL 加载，不再继续重试
                    loadUrl(fallbackUrl, true)
                } else {
                    // 兜底域名也失败了，显示错误页面（不再重试）
                    Logger.info(logTag, "DNS兜底域名也失败${this}: $overrideUrl")
                    LogUploadInfoUtils.uploadInfo(7011, "0", 0L,
                        "DNS兜底域名也失败，${this}原因：$reason，URL：$overrideUrl")
                    // The error page always shows the host-lookup code here, even when the failure
                    // was a connect, timeout or SSL handshake error.
                    showErrorText(WebViewClient.ERROR_HOST_LOOKUP, "无法解析域名，请检查网络连接", overrideUrl)
                }
            }
        }
    }

    /**
     * Receives the page host, the raw URL when parsing fails, or the literal "SSL ERR(Hostname
     * Mismatch)" marker.
     */
    open fun onPageHostChanged(url: String) {}

    /**
     * 页面加载到当前 WebView 的地址时注入首页弹窗脚本
     */
    fun injectPopupScript(view: WebView?, url: String?) {
        // Injects only for the current WebView at its current URL. When the bridge has no pending
        // script, or is null, nothing is evaluated.
        if (view != null && view === webView && url == view.url) {
            homePopupBridge?.pendingScript()?.let { view.evaluateJavascript(it, null) }
        }
    }

    /**
     * The default false lets topic pages load in the WebView; subclasses return true to take them
     * over.
     */
    open fun shouldOverrideTopicUrl(view: WebView?, request: WebResourceRequest?): Boolean {
        logDebug("shouldOverrideUrlLoading url = ${request?.url}")
        return false
    }

    open fun onTopBarVisibleChanged(value: String?) {}

    /**
     * Applies settings, the user agent, cookies, JavaScript bridges and the clients, in that
     * order, then calls onWebViewReady. Each step is a safe call on webView.
     */
    private fun initWebView() {
        logDebug("initWeb url = ${webViewModel.url}")
        logTimed("initWeb 开始")
        // Remote debugging follows the session debug flag and applies to WebViews in general, not
        // just this one.
        WebView.setWebContentsDebuggingEnabled(UserSession.isDebug())
        webView?.settings?.setJavaScriptEnabled(true)
        webView?.settings?.setDomStorageEnabled(true)
        webView?.settings?.setAppCacheEnabled(true)
        webView?.settings?.setUseWideViewPort(true)
        webView?.settings?.setLoadWithOverviewMode(true)
        webView?.settings?.setSupportZoom(true)
        webView?.settings?.setBuiltInZoomControls(true)
        webView?.settings?.setDisplayZoomControls(false)
        webView?.settings?.setTextZoom(100)
        webView?.settings?.setLayoutAlgorithm(com.tencent.smtt.sdk.WebSettings.LayoutAlgorithm.NORMAL)
        webView?.settings?.setCacheMode(com.tencent.smtt.sdk.WebSettings.LOAD_DEFAULT)
        webView?.settings?.setDefaultTextEncodingName("UTF-8")
        // The engine's version is cached from the user agent before the app adds anything to it.
        val userAgentString = webView?.settings?.userAgentString
        VZanSDKLogBean.cacheSystemChromeVersion(userAgentString)
        // The result is the engine UA, then the subclass suffix (empty by default), then a space
        // and WebViewConfig.webUA.
        webView?.settings?.let { it.userAgentString = it.userAgentString + userAgentSuffix }
        webView?.settings?.let { it.userAgentString = it.userAgentString + " " + WebViewConfig.webUA }
        webView?.x5WebViewExtension?.settingsExtension?.setShouldRequestFavicon(false)
        Logger.info(logTag, "isX5Core: ${QbSdk.isX5Core()}")
        // An upload is sent only when X5 is not in use, recording the TBS version.
        if (!QbSdk.isX5Core()) {
            try {
                LogUploadInfoUtils.uploadInfo(7005, "0", 0L,
                    "isX5Core: ${QbSdk.isX5Core()}, version: ${QbSdk.getTbsVersion(AppContextHolder.getContext())}")
            } catch (_: Exception) {
            }
        }
        // Cookies for the starting URL are set before any load; loadUrl sets them again for each
        // URL.
        setCookies(webViewModel.url, true)
        webView?.settings?.setAllowFileAccess(true)
        // The popup bridge exists only when the activity can react to it. Its callbacks are posted
        // to the activity's UI thread because JavaScript interface calls do not arrive on the main
        // thread.
        if (activity is HomePopupHost) {
            homePopupBridge?.dismiss()
            val bridge = HomePopupBridge(
                { block -> activity?.runOnUiThread { block() } },
                { visible -> (activity as? HomePopupHost)?.onHomePopupVisibilityChanged(this, visible) }
            )
            // The bridge starts active only when the fragment is both resumed and visible.
            bridge.setActive(isResumed && !isHidden)
            webView?.addJavascriptInterface(bridge.jsInterface(), "VzanHomePopupBridge")
            homePopupBridge = bridge
        }
        // Each name is the global object the page's JavaScript uses to reach the matching bridge.
        webView?.addJavascriptInterface(LkLWebBridge(this), "LKLWebObject")
        webView?.addJavascriptInterface(jsBridge, "android")
        webView?.addJavascriptInterface(SdkManagerBridge(this), "sdkManager")
        webView?.addJavascriptInterface(app.download.DownloadManagerInterface(this), "DownloadManagerInterface")
        webView?.addJavascriptInterface(pullRefreshBridge.jsInterface(), "VzanPullRefresh")
        // The performance and network log bridges are exposed only in debug mode.
        if (JsProvider.isDebugMode()) {
            webView?.addJavascriptInterface(perfLogger, "PerfInterface")
            webView?.addJavascriptInterface(networkLogger, "AndroidNetworkLogger")
        }
        webView?.settings?.setLoadsImagesAutomatically(true)
        // The clients are attached after the bridges are added, before any page is loaded through
        // loadUrl.
        webView?.webViewClient = webViewClient
        webView?.webChromeClient = webChromeClient
        // X5 media permission requests go to the shared helper first and fall back to the default
        // handling when the helper declines them.
        webView?.setWebChromeClientExtension(object : ProxyWebChromeClientExtension() {
            override fun onPermissionRequest(origin: String?, resources: Long, callback: MediaAccessPermissionsCallback?): Boolean {
                if (origin != null && callback != null) {
                    Logger.debug(logTag, "X5 媒体权限请求 resources=$resources")
                    val mediaRequest = MediaPermissionRequest(origin, resources) { site, allowed, retain ->
                        callback.invoke(site, allowed, retain)
                    }
                    return mediaPermissionHelper.handlePermissionRequest(
                        mediaRequest,
                        Uri.parse(origin),
                        mediaRequest.resources,
                        mediaRequest::grant,
                        mediaRequest::deny
                    ) || super.onPermissionRequest(origin, resources, callback)
                }
                return super.onPermissionRequest(origin, resources, callback)
            }
        })
        if (JsProvider.isDebugMode()) {
            perfLogger.log("${javaClass.simpleName} 页面初始化耗时：${System.currentTimeMillis() - pageStartTime} ms")
            Logger.debug("Perf===>", "${javaClass.simpleName} 页面启动耗时：${System.currentTimeMillis() - pageStartTime} ms")
        }
        // Color 0 is fully transparent, so the container behind the page shows through.
        if (isTransparentBackground()) {
            (webView?.parent as? ViewGroup)?.setBackgroundColor(0)
            webView?.setBackgroundColor(0)
            webView?.background = null
        }
        onWebViewReady()
        logTimed("initWeb 结束")
    }

    private fun setCookies(url: String?, uploadDebugInfo: Boolean = false) {
        if (url.isNullOrEmpty()) return

        CookieSyncManager.createInstance(requireActivity())
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)

        // ---------------- 1. 基础字段 ----------------
        val agentEncryId = webViewModel.agentEncryId
        val cookieNameAndValue = "%s=%s".format(
            UserSession.getCookieKey(),
            if (!agentEncryId.isNullOrEmpty()) webViewModel.agentEncryId else UserSession.getDefaultCookieValue()
        )

        Logger.info("Cookie", cookieNameAndValue)

        val host = url.toUri().host ?: ""
        val domainAttribute = String.format("Domain=.%s", host)

        // Each setCookieValue call passes one string to the cookie manager for this URL.
        setCookieValue(cookieManager, url, cookieNameAndValue + ";" + domainAttribute + ";path=/;expires=-1")
        setCookieValue(cookieManager, url, domainAttribute)
        setCookieValue(cookieManager, url, "path=/")
        setCookieValue(cookieManager, url, "expires=-1")

        // ---------------- 2. app_agentEncryId ----------------
        Logger.info(logTag, "agentEncryId=${webViewModel.agentEncryId}")
        Logger.info(logTag, "getAgentEncryId=${UserSession.getAgentEncryId()}")

        // For the app_ cookie: the saved id is used when the page has none, the page's id when it
        // has one, and an empty value when both are empty.
        val pageAgentEncryId = webViewModel.agentEncryId
        val savedAgentEncryId = UserSession.getAgentEncryId()
        if (pageAgentEncryId.isNullOrEmpty() && !savedAgentEncryId.isNullOrEmpty()) {
            setCookieValue(cookieManager, url, "app_" + UserSession.getCookieKey() + "=" + UserSession.getAgentEncryId())
        } else if (!webViewModel.agentEncryId.isNullOrEmpty()) {
            setCookieValue(cookieManager, url, "app_" + UserSession.getCookieKey() + "=" + webViewModel.agentEncryId)
        } else {
            setCookieValue(cookieManager, url, "app_" + UserSession.getCookieKey() + "=")
        }

        // ---------------- 3. 固定字段 ----------------
        setCookieValue(cookieManager, url, "wxappid=YOUR_WX_APP_ID")
        setCookieValue(cookieManager, url, "packagename=${AppContextHolder.getContext().packageName}")
        setCookieValue(cookieManager, url, "appname=sampleapp")

        // ---------------- 4. 自定义 cookie ----------------
        UserSession.customCookies.value.forEach { custom ->
            if (custom.key.isNotEmpty() && custom.value.isNotEmpty()) {
                setCookieValue(cookieManager, url, "${custom.key}=${custom.value};path=/")
                Logger.info(logTag, "同步自定义cookie: ${custom.key}=${custom.value}")
            }
        }

        // ---------------- 5. 兜底 ----------------
        setCookieValue(cookieManager, url, "app_zbid=${UserSession.getZbId()}")
        setCookieValue(cookieManager, url, "app_token=${UserSession.getToken()}")

        // ---------------- 6. flush 异步 ----------------
        AsyncTask.THREAD_POOL_EXECUTOR.execute { CookieManager.getInstance().flush() }

        // ---------------- 7. 调试信息上报 ----------------
        if (uploadDebugInfo && UserSession.isDebug()) {
            runCatching {
                val isX5 = webView?.isX5Core == true
                val sb = StringBuilder()
                sb.append("[url = $url]\n")
                sb.append("[isX5Core = $isX5]\n")
                sb.append("[QbSdk = ${QbSdk.isX5Core()}]\n")
                sb.append("[UA = ${webView?.settings?.userAgentString}]\n")
                sb.append("[AgentEncryId1 = ${UserSession.getAgentEncryId()}]\n")
                sb.append("[AgentEncryId2 = ${webViewModel.agentEncryId}]\n")
                sb.append("[CookiesByUrl = ${CookieManager.getInstance().getCookie(url)}]\n")
                sb.append("[CookiesByHost = ${CookieManager.getInstance().getCookie(Uri.parse(url).host ?: "")}]\n")
                LogUploadInfoUtils.uploadInfo(7001, "0", 0L, "&event=setCookies $sb")
                logDebug("setCookies info = $sb")
            }
        }
    }

    private fun setCookieValue(cookieManager: CookieManager, url: String, value: String) {
        cookieManager.setCookie(url, value)
    }

    /**
     * Wraps the base root in a FrameLayout together with the debug overlay. The tag marks a root
     * that has already been wrapped: if the base class hands back such a root still inside its
     * wrapper, that wrapper is returned as is, so the view is never wrapped twice.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        logDebug("onCreateView url = ${webViewModel.url}")
        logTimed("onCreateView 开始")

        val rootView = super.onCreateView(inflater, container, savedInstanceState) ?: return null

        val parent = rootView.parent
        if (rootView.getTag(com.norvovia.R.id.base_webview_root_view) != null && parent is ViewGroup) {
            return parent
        } else {
            val parentView = parent as? ViewGroup
            // An untagged root with a leftover parent is detached first, because a view can have
            // only one parent.
            parentView?.removeView(rootView)
        }

        (debugView.parent as? ViewGroup)?.removeView(debugView)
        val layout = FrameLayout(requireContext()).apply {
            addView(rootView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            addView(debugView)
        }

        rootView.setTag(com.norvovia.R.id.base_webview_root_view, "is init page")
        logTimed("onCreateView 结束")
        return layout
    }

    /**
     * Answers a pending file chooser with null and drops the listeners and popup bridge. It then
     * unregisters EventBus and stops, empties and destroys the WebView, which is nulled so later
     * calls are no-ops.
     */
    override fun onDestroyView() {
        logDebug("onDestroyView url = ${webViewModel.url}")
        h5FileChooser.reset()
        val callback = fileUploadCallback
        fileUploadCallback = null
        runCatching { callback?.onReceiveValue(null) }
        webView?.removeOnLayoutChangeListener(layoutChangeListener)
        bottomInset = 0

        homePopupBridge?.dismiss()
        homePopupBridge = null
        super.onDestroyView()
        pendingReloadUrl = null
        EventBusHelper.unregister(this)
        webView?.stopLoading()
        webView?.removeAllViews()
        webView?.destroy()
        webView = null
    }

    /**
     * While hidden, the WebView is paused, the popup deactivated and the bottom inset pushed as 0.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        setWebPaused(hidden)
        updateJsPopupVisibility(isResumed && !hidden)
        updateBottomInset()
    }

    /**
     * 接收sdk 回调event
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onMessageEvent(event: MessageEvent<Any>) {
        // The event code selects the kind of SDK result. Every branch sends the page a message of
        // type "miniAppBackToApp" with "params" and the current WebViewConfig.orderId.
        when (event.code) {
            655361 -> {
                val message = event.data
                if (message != null) {
                    // Mini-program launch results forward extMsg only when the response type is a
                    // mini-program launch.
                    if (message is WXLaunchMiniProgram.Resp) {
                        Logger.log("miniApp res ===========data==" + message)
                        if (message.type == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
                            val extMsg = message.extMsg
                            val jsonObject = JSONObject().apply {
                                put("type", "miniAppBackToApp")
                                put("params", extMsg)
                                put("orderId", WebViewConfig.orderId)
                            }
                            postChannelMessage(jsonObject)
                        }
                    } else if (message is WXOpenBusinessView.Resp) {
                        lifecycleScope.launch {
                            val jsonObject = JSONObject().apply {
                                put("type", "miniAppBackToApp")
                                put("params", message.extMsg)
                                put("orderId", WebViewConfig.orderId)
                            }
                            postChannelMessage(jsonObject)
                        }
                    } else if (message is PayResp) {
                        // For pay results a toast is shown for user cancel or a general error, and
                        // "payStatus" always carries the raw errCode.
                        if (message.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
                            val jsonObject = JSONObject().apply {
                                put("type", "miniAppBackToApp")
                                put("params", JSONObject().apply {
                                    when (message.errCode) {
                                        BaseResp.ErrCode.ERR_USER_CANCEL -> ToastUtils.show("取消支付")
                                        BaseResp.ErrCode.ERR_COMM -> ToastUtils.show("支付错误:" + message.errStr)
                                    }
                                    put("payStatus", message.errCode)
                                })
                            }
                            Logger.log("====params=jsonObject.toString()=$jsonObject")
                            postChannelMessage(jsonObject)
                        }
                    }
                }
            }

            655362 -> {
                // 支付宝回调
                val message = event.data
                // Only String data is forwarded, wrapped as {"backfromalipay": data}.
                if (message != null && message is String) {
                    val jsonObject = JSONObject()
                    val data = JSONObject().apply {
                        put("backfromalipay", message)
                    }
                    jsonObject.put("type", "miniAppBackToApp")
                    jsonObject.put("params", data)
                    jsonObject.put("orderId", WebViewConfig.orderId)
                    postChannelMessage(jsonObject)
                }
            }

            else -> {
            }
        }
    }

    /** Hands [json] to the page's channel as one quoted string literal. */
    private fun postChannelMessage(json: JSONObject) {
        // For example, {"type":"x"} is passed as the string literal "{\"type\":\"x\"}", so the
        // page receives text and parses it itself.
        webView?.evaluateJavascript("javascript:__VzanAppChannelMessage(${JSONObject.quote(json.toString())})", null)
    }

    /**
     * The popup is deactivated before the WebView pauses, and both happen before the base onPause.
     */
    override fun onPause() {
        updateJsPopupVisibility(false)
        pauseWebView()
        super.onPause()
        logDebug("onPause url = ${webViewModel.url}")
    }

    /**
     * The debug overlay visibility is applied again here, then the WebView is resumed and the
     * popup and inset are brought back in line with the hidden state.
     */
    override fun onResume() {
        super.onResume()
        logDebug("onResume url = ${webViewModel.url}")
        ViewUtils.setVisible(debugView, JsProvider.isDebugMode())
        resumeWebView()
        updateJsPopupVisibility(!isHidden)
        updateBottomInset()
    }

    /**
     * Refreshing is enabled and load-more disabled. canRefresh refuses on short-video detail URLs
     * and otherwise defers to the pull-refresh coordinator, which reads the WebView's scroll
     * position and the page's reported state. Pulling down runs reloadPage.
     */
    fun setupRefreshLayout() {
        val layout = refreshLayout ?: return
        layout.setEnableLoadMore(false)
        layout.setEnableRefresh(true)
        layout.setScrollBoundaryDecider(object : ScrollBoundaryDecider {
            override fun canLoadMore(content: View): Boolean {
                return false
            }

            override fun canRefresh(content: View): Boolean {
                return !ShortVideoRoutes.isDetailUrl(webView?.url) && pullRefreshBridge.canRefresh()
            }
        })
        layout.setOnRefreshListener { reloadPage() }
    }

    /**
     * Negative values are clamped, so -20 becomes 0, before the inset is sent to the page.
     */
    override fun setBottomInset(inset: Int) {
        bottomInset = inset.coerceAtLeast(0)
        injectBottomInset()
    }

    private fun injectBottomInset() {
        val view = webView ?: return
        // The script is built from the inset and the current WebView width; a null script means
        // there is nothing to inject.
        val script = BottomInsetScript.build(bottomInset, view.width)
        if (script != null) {
            view.evaluateJavascript(script, null)
        }
    }

    private fun updateBottomInset() {
        // Only activities that implement BottomInsetProvider supply an inset; a hidden fragment
        // always sends 0.
        val provider = activity as? BottomInsetProvider ?: return
        setBottomInset(if (isHidden) 0 else provider.getBottomInset())
    }

    private fun updateJsPopupVisibility(visible: Boolean) {
        // The show script runs only when the popup becomes visible and a bridge exists.
        homePopupBridge?.setActive(visible)
        if (visible && homePopupBridge != null) {
            webView?.evaluateJavascript(HomePopupBridge.showScript(), null)
        }
    }

    override fun refreshHomePopup() {
        // Refreshes the popup only while the fragment is resumed, visible and has a bridge.
        if (isResumed && !isHidden && homePopupBridge != null) {
            webView?.evaluateJavascript(HomePopupBridge.refreshScript, null)
        }
    }

    override fun onRefreshStateChanged(state: Any?) {
        super.onRefreshStateChanged(state)
        refreshLayout?.finishRefresh()
    }

    private fun logName(): String = javaClass.simpleName

    /**
     * In debug mode each message goes both to logcat and to the web log file, prefixed with the
     * concrete class name; otherwise it is dropped.
     */
    private fun logDebug(message: String) {
        if (!JsProvider.isDebugMode()) return
        Logger.debug(logTag, "WebLogOutputD $message")
        webLogOutput.logD("${logName()} $message")
    }

    private fun logError(message: String) {
        if (!JsProvider.isDebugMode()) return
        Logger.info(logTag, "WebLogOutputE $message")
        webLogOutput.logE("${logName()} $message")
    }

    /**
     * Runs in every build. The hash code tells apart several instances of the same fragment class,
     * and elapsed is measured from construction.
     */
    fun logTimed(msg: String) {
        val elapsed = System.currentTimeMillis() - createTime
        val name = javaClass.simpleName + "@" + hashCode()
        Logger.debug("WebTime ==>", "[$name][${elapsed}ms] $msg")
    }

    /**
     * Cancels debug polling and hides the error page. Unless a retry is running, the retry state
     * and the pending history clear are reset. The URL is then rewritten for the app and debug
     * parameters, cookies are reset and the page is loaded.
     */
    fun loadUrl(url: String?, clearHistoryAfterLoad: Boolean = false) {
        logDebug("loadUrl url = $url clearHistoryAfterLoad = $clearHistoryAfterLoad")
        logTimed("loadUrl 开始 $url")
        perfScriptJob?.cancel()
        if (errorPageView.parent != null) errorPageView.visibility = View.GONE
        if (!webViewModel.isRetrying()) {
            webViewModel.resetRetry()
            pendingReloadUrl = null
        }
        // URLs that already contain "debug=" are not saved as the original, so the debug rewrite
        // below never replaces the saved address.
        if (url != null && !url.contains("debug=")) {
            webViewModel.setOriginalUrl(url)
        }
        webViewModel.url = WebViewConfig.replaceAppTpParam(url)
        webViewModel.url = WebViewConfig.getDebugStr(webViewModel.url)
        val currentUrl = webViewModel.url
        // removeAllCookie clears every cookie in the WebView, not only this host's. Topic pages
        // keep theirs.
        if (currentUrl != null && !WebViewConfig.isTopicPageUrl(currentUrl)) {
            CookieManager.getInstance().removeAllCookie()
        }
        setCookies(webViewModel.url, true)
        Logger.info(logTag, "=======加载数据===web=====${webViewModel.url},cookie：${CookieManager.getInstance().getCookie(webViewModel.url)}")
        // The stored value is the rewritten URL, which onPageStarted then moves along any
        // redirects.
        if (clearHistoryAfterLoad) {
            pendingReloadUrl = webViewModel.url
        }
        webView?.loadUrl(webViewModel.url)
        logTimed("loadUrl 结束 $url")
        if (JsProvider.isDebugMode()) {
            // 页面加载后每 3 秒注入一次脚本，共 10 次
            perfScriptJob = viewLifecycleOwner.lifecycleScope.launch {
                val script = JsProvider.loadPollingScript()
                repeat(10) {
                    delay(3000)
                    if (!script.isNullOrEmpty()) {
                        webView?.evaluateJavascript(script, null)
                    }
                }
            }
        }
    }

    /**
     * Does nothing when no URL is stored. Otherwise it removes the page's stored Authorization
     * item and then fully reloads the stored URL through loadUrl.
     */
    fun toRefresh() {
        logDebug("toRefresh url = ${webViewModel.url}")
        Logger.log("======toRefresh=====11==" + webViewModel.url)
        val url: CharSequence? = webViewModel.url
        if (!url.isNullOrEmpty()) {
            webView?.evaluateJavascript("localStorage.removeItem('Authorization');", null)
            Logger.log("======toRefresh=====33==" + webViewModel.url)
            loadUrl(webViewModel.url)
        }
    }

    /**
     * Uses the session debug flag, not JsProvider's debug mode.
     */
    fun setDebugVisibility(view: View) {
        view.visibility = if (UserSession.isDebug()) View.VISIBLE else View.GONE
    }

    open fun isTransparentBackground(): Boolean = false

    @get:JvmName("userAgentSuffixValue") val userAgentSuffix: String
        get() = getUserAgentSuffix()

    open fun getUserAgentSuffix(): String = ""

    fun getWebView(): WebView? = webView

    fun getTbsWebView(): WebView? = webView

    fun refreshPage() = toRefresh()

    /**
     * Sets cookies for the current URL without the debug report.
     */
    fun syncCookieState() = setCookies(webViewModel.url)

    var isKeyboardOpen = false

    /** Leaves a YiBao pay page: back to the page that opened it. */
    fun leavePayPage() {
        // Goes back when the WebView has history; otherwise it reloads the stored URL through
        // loadUrl.
        if (webView?.canGoBack() == true) webView?.goBack() else loadUrl(webViewModel.url)
    }

    private fun showErrorPage() {
        // Returns silently when there is no WebView or it has no parent. The error view is added
        // only once and reused afterwards.
        val container = webView?.parent as? ViewGroup ?: return
        if (errorPageView.parent == null) {
            container.addView(errorPageView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
        errorPageView.visibility = View.VISIBLE
    }

    /**
     * Handles console output, fullscreen video, permissions, progress, titles and file choosing.
     * customView and its callback are non-null only while a fullscreen view is showing.
     */
    private val webChromeClient = object : WebChromeClient() {
        private var customView: View? = null
        private var customViewCallback: IX5WebChromeClient.CustomViewCallback? = null

        // Returning true marks each console message as handled. Errors also go to the debug log,
        // and every message is passed to the logConsole hook.
        override fun onConsoleMessage(message: ConsoleMessage?): Boolean {
            try {
                val sMessage = message?.message()
                val lineNumber = message?.lineNumber()
                val sourceID = message?.sourceId()
                val msgLevel = message?.messageLevel()
                if (ConsoleMessage.MessageLevel.ERROR == msgLevel) {
                    logError("onConsoleMessage msgLevel = $msgLevel message = $sMessage lineNumber = $lineNumber sourceId = $sourceID ")
                }
                logConsole("onConsoleMessage msgLevel = $msgLevel message = $sMessage lineNumber = $lineNumber sourceId = $sourceID ")
            } catch (e: Exception) {
                Logger.log("onConsoleMessage：$e")
            }
            return true
        }

        // Does nothing unless a fullscreen view is showing. Otherwise it removes the view and the
        // fullscreen flag and always returns to portrait, whatever the orientation was before.
        override fun onHideCustomView() {
            if (customView == null) return
            (requireActivity().window.decorView as ViewGroup).removeView(customView)
            customView = null
            requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            customViewCallback?.onCustomViewHidden()
            customViewCallback = null
        }

        override fun onPermissionRequest(request: PermissionRequest?) {
            if (request != null) {
                // The shared helper gets the first chance at each request.
                if (mediaPermissionHelper.handlePermissionRequest(
                        request,
                        request.origin,
                        request.resources,
                        { resources -> request.grant(resources) },
                        { request.deny() }
                    )
                ) {
                    return
                }
                val resources = request.resources
                // Protected-media requests the helper declines are granted on the main thread;
                // anything else goes to the default handling.
                if (resources != null && resources.contains(android.webkit.PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID)) {
                    lifecycleScope.launch(Dispatchers.IO) {
                        withContext(Dispatchers.Main) { request.grant(request.resources) }
                    }
                } else {
                    super.onPermissionRequest(request)
                }
                return
            }
            super.onPermissionRequest(request)
        }

        override fun onPermissionRequestCanceled(request: PermissionRequest?) {
            // Tells the helper to drop the matching pending request.
            request?.let { mediaPermissionHelper.cancelRequest(it) }
            super.onPermissionRequestCanceled(request)
        }

        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            Logger.log("=====onProgressChanged====$newProgress")
            onProgressHook(newProgress)
        }

        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            Logger.info(logTag, "=====onReceivedTitle====$title")
            // A null title is not passed on.
            title?.let { onTitleReceived(it) }
        }

        override fun onShowCustomView(view: View?, callback: IX5WebChromeClient.CustomViewCallback?) {
            super.onShowCustomView(view, callback)
            // A second fullscreen request while one is showing is refused by hiding it right away.
            if (customView != null) {
                callback?.onCustomViewHidden()
                return
            }
            customView = view
            customViewCallback = callback
            (requireActivity().window.decorView as ViewGroup).addView(customView)
            requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            // The orientation requested by the page is used once and then cleared. "portrait"
            // follows the sensor, while "landscape", no value or any other value forces landscape.
            val orientation = WebJsBridge.pendingOrientation
            WebJsBridge.pendingOrientation = null
            if (orientation == "landscape") {
                setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            } else if (orientation == "portrait") {
                setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR)
            } else {
                setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            }
        }

        // Tries the H5 chooser helper, then the image chooser, and finally the system picker.
        // Multi-select is requested when the page asks for MODE_OPEN_MULTIPLE.
        override fun onShowFileChooser(wv: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
            if (h5FileChooser.showTbsFileChooser(wv, filePathCallback, fileChooserParams)) {
                return true
            }
            // mode 1: 多选
            if (filePathCallback != null && imageFileChooser.chooseFiles(
                    fileChooserParams?.acceptTypes,
                    fileChooserParams?.isCaptureEnabled == true,
                    fileChooserParams?.mode == FileChooserParams.MODE_OPEN_MULTIPLE
                ) { result -> filePathCallback.onReceiveValue(result) }
            ) {
                return true
            }

            // Any earlier callback still waiting is answered with null before the new one is
            // stored.
            runCatching { fileUploadCallback?.onReceiveValue(null) }
            fileUploadCallback = filePathCallback
            openImageActivity(fileChooserParams?.acceptTypes)
            return true
        }
    }

    fun openFlutterBusinessPage(url: String?): Boolean {
        // Returns false when the URL is not a Flutter route or the fragment has no activity; in
        // both cases the WebView keeps the URL.
        val page = ShortVideoRoutes.fromUrl(url, LiveRoomsSwitchUtils.getZBId()) ?: return false
        val flutterHost = activity ?: return false
        IntentUtils.startFlutterActivity(flutterHost, page)
        return true
    }

    open fun onTitleReceived(title: String) {}

    fun openImageActivity(acceptTypes: Array<String>? = null) {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)

        if (!acceptTypes.isNullOrEmpty()) {
            val hasImage = acceptTypes.any { it.contains("image") }
            val hasVideo = acceptTypes.any { it.contains("video") }
            when {
                hasImage && !hasVideo -> {
                    intent.type = "image/*"
                    val chooser = Intent.createChooser(intent, "选择图片")
                    startActivityForResult(chooser, 1)
                }
                hasVideo && !hasImage -> {
                    intent.type = "video/*"
                    val chooser = Intent.createChooser(intent, "选择视频")
                    startActivityForResult(chooser, 1)
                }
                else -> {
                    intent.type = "*/*"
                    val chooser = Intent.createChooser(intent, "选择文件")
                    startActivityForResult(chooser, 1)
                }
            }
        } else {
            intent.type = "*/*"
            val chooser = Intent.createChooser(intent, "选择文件")
            startActivityForResult(chooser, 1)
        }
    }

    @TargetApi(21)
    fun handleFileChooserResult(data: Intent?) {
        if (fileUploadCallback == null) return
        var uris: Array<Uri>? = null
        if (data != null) {
            val dataString = data.dataString
            val clip = data.clipData
            if (clip != null) {
                val results = Array(clip.itemCount) { i -> clip.getItemAt(i).uri }
                for (i in 0 until clip.itemCount) {
                    results[i] = clip.getItemAt(i).uri
                }
                uris = results
            }
            if (uris == null && dataString != null) {
                uris = arrayOf(Uri.parse(dataString))
            }
        }
        try { fileUploadCallback?.onReceiveValue(uris) } catch (_: Throwable) {}
        fileUploadCallback = null
    }

    open fun onProgressHook(progress: Int) {}

    fun setScreenOrientation(orientation: Int) {
        // Skipped when the fragment is not attached or its activity is finishing.
        if (isAdded && !requireActivity().isFinishing) {
            requireActivity().requestedOrientation = orientation
        }
    }

    fun confirmLogout() {
        // The logout runs only when the user confirms; cancelling does nothing.
        MessageDialog.showMessageDialog(
            requireActivity(),
            "提示",
            getString(com.norvovia.R.string.you_are_sure_to_log_out_),
            "确定",
            "取消",
            { IntentUtils.logout(requireActivity()) },
            { }
        )
    }

    /**
     * A successful result with request code 1 is delivered to the page. Any non-OK result,
     * whatever its request code, answers a waiting callback with null and clears it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1 && fileUploadCallback != null) {
                handleFileChooserResult(data)
            }
        } else {
            val callback = fileUploadCallback
            if (callback != null) {
                try { callback.onReceiveValue(null) } catch (_: Throwable) {}
                fileUploadCallback = null
            }
        }
    }
}
