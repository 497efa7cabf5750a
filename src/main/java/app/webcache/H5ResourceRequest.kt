package app.webcache

import android.net.Uri

/**
 * 统一封装 WebView 拦截到的资源请求。
 */
data class H5ResourceRequest(
    val uri: Uri,
    val method: String,
    val requestHeaders: Map<String, String>,
    val isForMainFrame: Boolean
)
