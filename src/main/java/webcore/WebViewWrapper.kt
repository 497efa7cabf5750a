/*
 * Wraps a WebView. The three getters return the wrapper itself, and handleGoBack steps back only
 * when the page has history.
 */
package webcore

import android.webkit.WebView

/** The system WebView a [com.norvovia.ui.web.BaseWebViewFragment] page runs in. */
class WebViewWrapper(val webView: WebView) {

    fun getWebViewLayout(): WebViewWrapper = this

    fun getWebViewContainer(): WebViewWrapper = this

    fun getUrlLoader(): WebViewWrapper = this

    fun reload() = webView.reload()

    fun handleGoBack(): Boolean {
        if (!webView.canGoBack()) return false
        webView.goBack()
        return true
    }
}
