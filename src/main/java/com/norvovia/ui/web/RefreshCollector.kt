/*
 * Reloads the fragment's WebView through refreshWebView on every emitted value, whether true or
 * false.
 */
package com.norvovia.ui.web

import kotlinx.coroutines.flow.FlowCollector

/**
 * Refresh 收集器 - 负责刷新 WebView 页面
 */
internal class RefreshCollector(
    private val fragment: BaseWebViewFragment<*, *>
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        refreshPage(value)
    }

    private suspend fun refreshPage(enable: Boolean) {
        fragment.refreshWebView()
    }
}
