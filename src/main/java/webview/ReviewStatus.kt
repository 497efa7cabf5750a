package webview

/** The web session of a system-WebView page: the same holder as [webcore.WebViewWrapper]. */
typealias ReviewStatus = webcore.WebViewWrapper
