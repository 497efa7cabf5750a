/*
 * Hosts an H5 page in a system WebView that it builds on demand and inserts at index 0 of the
 * subclass's container. initData registers for events, builds the WebView and starts four
 * collectors on the fragment-scoped BaseWebViewViewModel, then calls onViewCreated. Every load
 * goes through loadUrl, which rewrites the URL, stores it on the view model and writes session
 * cookies before loading. The WebViewClient syncs cookies again on each page start and clears
 * history once the marked URL finishes. It sends main-frame failures to a retry-then-fallback
 * chain or to an error TextView. onDestroyView tears the WebView down and nulls the wrapper, so a
 * later initWebSession builds a new one.
 */
package com.norvovia.ui.web

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding
import app.share.UserSession
import app.wxlogin.MessageDialog
import app.webcache.H5CacheManager
import app.webcache.H5ResourceRequest
import app.webcache.WebComponent
import appcontext.AppContextHolder
import com.norvovia.ui.web.utils.H5FileChooserHelper
import com.norvovia.ui.web.utils.WebMediaPermissionHelper
import com.norvovia.utils.IntentUtils
import com.norvovia.utils.WebViewConfig
import com.norvovia.viewmodel.BaseWebViewViewModel
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.vellevik.lib_base.base.BaseFragment
import com.vellevik.lib_base.base.BaseViewModel
import com.vellevik.lib_base.bean.MessageEvent
import common.EventBusHelper
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import webcore.WebViewWrapper

/**
 * The H5 page host on the system WebView, twin of the X5 [com.norvovia.ui.web.tbs.BaseTbsWebViewFragment].
 * A subclass gives its binding, the layout the WebView goes in and its refresh layout.
 */
abstract class BaseWebViewFragment<VM : BaseViewModel, VB : ViewBinding> : BaseFragment<VM, VB>() {

    val TAG = "BaseWebView===>"

    /**
     * Non-null from initWebSession until onDestroyView. While it is set, initWebSession does
     * nothing.
     */
    private var wrapper: WebViewWrapper? = null

    /**
     * The JVM getter is renamed so it does not clash with getWebView() below, which would
     * otherwise have the same JVM signature.
     */
    @get:JvmName("webViewOrNull")
    val webView: WebView? get() = wrapper?.webView

    var isMainTab = false

    /**
     * Evaluated after every page finish, not just the next one, until it is replaced or set to
     * null.
     */
    private var injectedScript: String? = null
    /**
     * Holds the rewritten URL whose finish should clear history. It is compared by exact string
     * with the finished URL, so the mark stays pending until a page with exactly that URL
     * finishes.
     */
    private var pendingClearHistoryUrl: String? = null
    /**
     * Created on the first error and reused after that. It is dropped in onDestroyView together
     * with the WebView.
     */
    private var errorView: TextView? = null

    val webViewModel: BaseWebViewViewModel by lazy { ViewModelProvider(this)[BaseWebViewViewModel::class.java] }

    val jsBridge: WebJsBridge by lazy { WebJsBridge(this) }

    /**
     * With no replay and one extra buffer slot, tryEmit never suspends. A value emitted with no
     * collector is lost. A value that arrives while the slot is still full is dropped.
     */
    private val pageSwitchEvents = MutableSharedFlow<Boolean>(extraBufferCapacity = 1)
    /** The page's switch as the page reports it through its bridge (the message-settings page's live alert). */
    val pageSwitchFlow: Flow<Boolean> get() = pageSwitchEvents

    fun onPageSwitchChanged(enabled: Boolean) {
        pageSwitchEvents.tryEmit(enabled)
    }

    /**
     * Resolved on first use inside initWebSession. The same instance drives pull-to-refresh
     * enablement and the cache lookups in shouldInterceptRequest.
     */
    private val component: WebComponent by lazy { getPullConfig() }
    private val fileChooser = H5FileChooserHelper(this)
    private val mediaPermissionHelper = WebMediaPermissionHelper(this)

    abstract fun getRefreshLayout(): SmartRefreshLayout

    /**
     * The WebView goes in at index 0 here, behind the group's other children. The error text goes
     * into this group's parent when it has one.
     */
    abstract fun getContainerLayout(): ViewGroup

    /**
     * Subclasses override this rather than inflateBinding, because inflateBinding is routed here.
     */
    open fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?): VB =
        super.inflateBinding(inflater, container)

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): VB = onCreateViewBinding(inflater, container)

    open fun getPullConfig(): WebComponent = WebComponent()

    open fun getHostActivity(): FragmentActivity = requireActivity()

    /**
     * Appended directly to the system user agent with no separator, then followed by a space and
     * WebViewConfig.webUA.
     */
    open fun getUserAgentSuffix(): String = ""

    open fun onPageStartedExtra(view: WebView?, url: String?, favicon: Bitmap?) {}

    open fun onPageFinishedExtra(view: WebView?, url: String?) {}

    open fun onTitleChanged(title: String) {}

    open fun onUrlHostChanged(url: String) {}

    open fun onTopBarVisibleChanged(value: String?) {}

    /** Called once the WebView is set up and the collectors run. */
    open fun onViewCreated() {}

    /**
     * Needs the binding, because initWebSession reaches the container and the refresh layout. The
     * collectors run on viewLifecycleOwner, so they stop with the view. onViewCreated comes last,
     * so a subclass can load a URL once the collectors are running.
     */
    override fun initData() {
        EventBusHelper.register(this)
        initWebSession()
        val owner = viewLifecycleOwner
        // Only the cookie collector also receives this coroutine's scope.
        owner.lifecycleScope.launch { webViewModel.getCookieFlow().collect(CookieBeanCollector(this@BaseWebViewFragment, this)) }
        owner.lifecycleScope.launch { webViewModel.getSubscribeFlow().collect(RefreshCollector(this@BaseWebViewFragment)) }
        owner.lifecycleScope.launch { webViewModel.getAlertFlow().collect(SubscribeStateCollector(this@BaseWebViewFragment)) }
        owner.lifecycleScope.launch { webViewModel.getHistoryFlow().collect(HistoryTopicCollector(this@BaseWebViewFragment)) }
        onViewCreated()
    }

    /**
     * Does nothing while a wrapper exists, which lets loadUrl call it before every load.
     */
    @SuppressLint("SetJavaScriptEnabled")
    fun initWebSession() {
        if (wrapper != null) return
        val web = WebView(requireContext())
        wrapper = WebViewWrapper(web)
        getContainerLayout().addView(web, 0, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        web.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            useWideViewPort = true
            loadWithOverviewMode = true
            // A fixed 100 keeps the page at its own size whatever the system font scale is.
            textZoom = 100
            defaultTextEncodingName = "UTF-8"
            allowFileAccess = true
            userAgentString = userAgentString + getUserAgentSuffix() + " " + WebViewConfig.webUA
        }
        // Pages reach WebJsBridge as window.android and the download interface under its own name.
        // Both are attached before any URL loads.
        web.addJavascriptInterface(jsBridge, "android")
        web.addJavascriptInterface(app.download.DownloadManagerInterface(this), "DownloadManagerInterface")
        web.webViewClient = client
        web.webChromeClient = chromeClient
        val refresh = getRefreshLayout()
        refresh.setEnableRefresh(component.enable)
        refresh.setEnableLoadMore(false)
        // A pull goes through refreshPage, and onPageFinished calls finishRefresh, which ends the
        // spinner.
        refresh.setOnRefreshListener { refreshPage() }
    }

    fun requireBinding(): VB = binding

    fun getWebSession(): WebViewWrapper? = wrapper

    fun getWebViewWrapper(): WebViewWrapper? = wrapper

    fun getWebView(): WebView? = wrapper?.webView

    fun currentState(): Lifecycle.State = lifecycle.currentState

    fun setInjectedScript(script: String?) {
        injectedScript = script
    }

    /**
     * Null or empty URLs are ignored. The caller's URL is stored as the original, and the
     * rewritten target is what gets loaded and stored as url.
     */
    fun loadUrl(url: String?, clearHistoryAfterLoad: Boolean = false) {
        if (url.isNullOrEmpty()) return
        initWebSession()
        webViewModel.setOriginalUrl(url)
        // If getDebugStr returns null, the raw url is loaded, not the replaceAppTpParam result.
        val target = WebViewConfig.getDebugStr(WebViewConfig.replaceAppTpParam(url)) ?: url
        webViewModel.url = target
        // Set only when requested. A plain load leaves an earlier pending mark in place.
        if (clearHistoryAfterLoad) pendingClearHistoryUrl = target
        errorView?.visibility = View.GONE
        // Cookies are written before the load so the first request carries them.
        syncCookies(target)
        webView?.loadUrl(target)
    }

    fun loadWebUrl(url: String) {
        // Clears the view model's retry state before loading a page the user asked for.
        webViewModel.resetRetry()
        loadUrl(url)
    }

    /** Loads [url] as a new page: the old history is dropped once it has loaded. */
    fun restartWeb(url: String) {
        webViewModel.resetRetry()
        loadUrl(url, true)
    }

    fun refreshPage() = refreshPage(false)

    /**
     * Removes the page's stored Authorization item first. evaluateJavascript is asynchronous, so
     * the removal is only queued ahead of the load. With reload=true the WebView reloads as-is,
     * with no rewrite or cookie sync. Otherwise loadUrl runs again on the stored, already
     * rewritten URL.
     */
    fun refreshPage(reload: Boolean) {
        // No stored URL means nothing has been loaded yet, so this does nothing.
        val url = webViewModel.url ?: return
        webView?.evaluateJavascript("localStorage.removeItem('Authorization');", null)
        if (reload) webView?.reload() else loadUrl(url)
    }

    fun reload() {
        webView?.reload()
    }

    fun refreshWebView() = refreshPage(true)

    /** Leaves a YiBao pay page: back to the page that opened it. */
    fun closePayPage() {
        webViewModel.url?.let { loadUrl(it) }
    }

    /** The URL line of the top bar shows only in debug builds. */
    fun setDebugVisibility(view: View) {
        view.visibility = if (UserSession.isDebug()) View.VISIBLE else View.GONE
    }

    /**
     * The confirm button logs out through IntentUtils, and the cancel button does nothing.
     */
    fun confirmLogout() {
        MessageDialog.showMessageDialog(
            requireActivity(), "提示", getString(com.norvovia.R.string.you_are_sure_to_log_out_), "确定", "取消",
            { IntentUtils.logout(requireActivity()) }, { }
        )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onMessageEvent(event: MessageEvent<Any>) {
    }

    /**
     * The main cookie gets a leading-dot Domain, so subdomains share it. For example, host
     * m.example.com gives "Domain=.m.example.com;path=/". The other cookies carry no Domain and
     * apply to the URL's host only. A URL with no host stops before any cookie is written.
     */
    private fun syncCookies(url: String) {
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        val host = Uri.parse(url).host ?: return
        val agentEncryId = webViewModel.agentEncryId
        val domain = "Domain=.$host;path=/"
        // Uses the view model's agentEncryId when it is non-empty, otherwise the session's default
        // cookie value.
        val cookieValue = if (!agentEncryId.isNullOrEmpty()) agentEncryId else UserSession.getDefaultCookieValue()
        cookieManager.setCookie(url, "${UserSession.getCookieKey()}=$cookieValue;$domain;expires=-1")
        // Uses a non-empty view-model id, else the session's agentEncryId, else an empty string.
        val appValue = agentEncryId?.takeIf { it.isNotEmpty() } ?: UserSession.getAgentEncryId() ?: ""
        cookieManager.setCookie(url, "app_${UserSession.getCookieKey()}=$appValue")
        cookieManager.setCookie(url, "wxappid=YOUR_WX_APP_ID")
        cookieManager.setCookie(url, "packagename=${AppContextHolder.getContext().packageName}")
        cookieManager.setCookie(url, "appname=sampleapp")
        cookieManager.setCookie(url, "app_zbid=${UserSession.getZbId()}")
        cookieManager.setCookie(url, "app_token=${UserSession.getToken()}")
        // Writes the cookie store to persistent storage, so the values outlive the process.
        cookieManager.flush()
    }

    private fun showError(code: Int?, message: String, url: String?) {
        val container = getContainerLayout()
        // The TextView goes into the container's parent, or into the container itself when the
        // parent is not a ViewGroup. Later errors reuse it, and loadUrl hides it again.
        val view = errorView ?: TextView(requireContext()).also {
            errorView = it
            (container.parent as? ViewGroup ?: container).addView(it, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
        // A null code prints as "null", which can happen when onReceivedHttpError has no response.
        view.text = "错误码：$code\n $message \n $url"
        view.visibility = View.VISIBLE
    }

    /** Two retries of the same URL, then one load on the fallback domain, then the error text. */
    private fun retryOnDnsError(url: String?, description: String) {
        // Worked trace: at count 0 the page is retried and the count becomes 1. At 1 it is retried
        // again and the count becomes 2. At 2 the fallback domain loads once. After that, the
        // error text shows.
        if (webViewModel.getRetryCount() < 2) {
            webViewModel.setRetryCount(webViewModel.getRetryCount() + 1)
            webViewModel.setLoaded(true)
            // A null url falls back to the stored URL. If both are null, loadUrl ignores the call.
            loadUrl(url ?: webViewModel.url)
        } else if (!webViewModel.isFallbackLoaded()) {
            webViewModel.setFallbackLoaded(true)
            webViewModel.setLoaded(true)
            // The fallback load clears history once it finishes, so Back does not return to the
            // failing page.
            loadUrl(WebViewConfig.replaceDomainForFallback(url ?: webViewModel.url), true)
        } else {
            showError(-2, "无法解析域名，请检查网络连接 ($description)", url)
        }
    }

    private val client = object : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // Cookies are synced again at each page start, including redirects. The hook receives
            // the host, or the whole URL when there is no host.
            url?.let { syncCookies(it); onUrlHostChanged(Uri.parse(it).host ?: it) }
            onPageStartedExtra(view, url, favicon)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            webViewModel.setLoaded(false)
            // Clears history only once the marked URL itself has finished.
            if (pendingClearHistoryUrl != null && url == pendingClearHistoryUrl) {
                pendingClearHistoryUrl = null
                view?.clearHistory()
            }
            injectedScript?.takeIf { it.isNotEmpty() }?.let { view?.evaluateJavascript(it, null) }
            // Called on every finish, so a pull spinner also stops when a load is not
            // pull-triggered.
            getRefreshLayout().finishRefresh()
            // Titles containing "/" are skipped. onReceivedTitle applies the same filter, so the
            // hook can fire twice for one page.
            view?.title?.takeIf { it.isNotEmpty() && !it.contains("/") }?.let { onTitleChanged(it) }
            onPageFinishedExtra(view, url)
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
            // Only main-frame failures count. Failed images, scripts and frames are ignored.
            if (request?.isForMainFrame != true) return
            val code = error?.errorCode ?: -1
            val description = error?.description?.toString() ?: "未知错误"
            when (code) {
                // Host lookup, connect, timeout and SSL handshake failures go to the retry chain.
                // Every other code shows the error text at once.
                ERROR_HOST_LOOKUP, ERROR_CONNECT, ERROR_TIMEOUT, ERROR_FAILED_SSL_HANDSHAKE -> retryOnDnsError(request.url.toString(), description)
                else -> showError(code, description, request.url.toString())
            }
        }

        override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
            super.onReceivedHttpError(view, request, errorResponse)
            if (request?.isForMainFrame != true) return
            // The listed codes get their own text, and any other status gets a generic one. Either
            // way the main frame is covered by the error view.
            val message = when (val code = errorResponse?.statusCode) {
                404 -> "访问的页面不存在"
                403 -> "您没有权限访问该页面"
                500 -> "服务器内部错误"
                502 -> "网关响应无效"
                503 -> "服务器暂时无法处理请求"
                else -> "HTTP错误"
            }
            showError(errorResponse?.statusCode, message, request.url.toString())
        }

        // Runs on a WebView background thread. Returning null lets the WebView fetch from the
        // network. A cache hit is rebuilt as a WebResourceResponse, and a missing method defaults
        // to GET.
        override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
            val req = request ?: return null
            val cached = H5CacheManager.interceptRequest(
                H5ResourceRequest(req.url, req.method ?: "GET", req.requestHeaders ?: emptyMap(), req.isForMainFrame),
                component
            ) ?: return null
            return WebResourceResponse(
                cached.readMimeType(), cached.readEncoding(), cached.readStatusCode(),
                cached.readReasonPhrase(), cached.readResponseHeaders(), cached.readData()
            )
        }

        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            val url = request?.url?.toString() ?: return false
            // http and https stay in the WebView. Any other scheme is handed to an ACTION_VIEW
            // activity. If no activity handles it, runCatching swallows the failure, and true is
            // still returned so the WebView does not try to load the URL.
            if (url.startsWith("http://") || url.startsWith("https://")) return false
            runCatching { startActivity(android.content.Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url))) }
            return true
        }
    }

    private val chromeClient = object : WebChromeClient() {
        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            title?.takeIf { it.isNotEmpty() && !it.contains("/") }?.let { onTitleChanged(it) }
        }

        // The helper gets first say. If it declines, a protected-media request is granted for that
        // resource alone, and everything else is denied.
        override fun onPermissionRequest(request: PermissionRequest) {
            val handled = mediaPermissionHelper.handlePermissionRequest(
                request, request.origin, request.resources, { request.grant(it) }, { request.deny() }
            )
            if (!handled) {
                if (PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID in request.resources) {
                    request.grant(arrayOf(PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID))
                } else {
                    request.deny()
                }
            }
        }

        override fun onPermissionRequestCanceled(request: PermissionRequest) {
            mediaPermissionHelper.cancelRequest(request)
        }

        // Returns the helper's answer. True means the helper owns the callback and must complete
        // it.
        override fun onShowFileChooser(view: WebView?, callback: ValueCallback<Array<Uri>>?, params: FileChooserParams?): Boolean =
            fileChooser.showFileChooser(view, callback, params)
    }

    override fun onPause() {
        super.onPause()
        webView?.onPause()
    }

    override fun onResume() {
        super.onResume()
        webView?.onResume()
    }

    /**
     * Order matters. The file chooser is cancelled and events are unregistered first. The WebView
     * is stopped and detached from its parent before destroy. Then the wrapper is nulled so
     * getters return null and initWebSession can build again.
     */
    override fun onDestroyView() {
        fileChooser.cancel()
        EventBusHelper.unregister(this)
        webView?.let {
            it.stopLoading()
            (it.parent as? ViewGroup)?.removeView(it)
            it.destroy()
        }
        wrapper = null
        errorView = null
        super.onDestroyView()
    }
}
