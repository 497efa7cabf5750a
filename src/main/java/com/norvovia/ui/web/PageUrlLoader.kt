/*
 * Fetches a script from JsProvider, stores it on the fragment and runs it in the current WebView.
 */
package com.norvovia.ui.web

import app.download.JsProvider

/**
 * 页面脚本加载器 - 获取脚本并注入 WebView
 */
internal class PageUrlLoader(
    private val fragment: BaseWebViewFragment<*, *>
) {

    /**
     * 获取注入脚本，保存到 fragment，非空时在 WebView 中执行
     */
    suspend fun load() {
        val injectedScript = JsProvider.loadScript()
        // The script is stored before the empty check, so a null or empty result also replaces the
        // fragment's previous script.
        fragment.setInjectedScript(injectedScript)

        if (injectedScript.isNullOrEmpty()) {
            return
        }

        fragment.webView?.evaluateJavascript(injectedScript, null)
    }
}
