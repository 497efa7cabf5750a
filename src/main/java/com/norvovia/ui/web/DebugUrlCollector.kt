/*
 * On each emitted flag, rewrites the view model's roomId from its streamUrl by passing it through
 * WebViewConfig.replaceAppTpParam and then WebViewConfig.getDebugStr.
 */
package com.norvovia.ui.web

import com.norvovia.utils.WebViewConfig
import kotlinx.coroutines.flow.FlowCollector

/**
 * 调试 URL 收集器 - 负责处理调试 URL 的更新
 */
internal class DebugUrlCollector(
    private val fragment: BaseWebViewFragment<*, *>
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        updateDebugUrl(value)
    }

    private suspend fun updateDebugUrl(shouldUpdate: Boolean) {
        // With a null or empty streamUrl, roomId is left as it was; the second call reads the
        // roomId written by the first.
        if (!fragment.webViewModel.streamUrl.isNullOrEmpty()) {
            fragment.webViewModel.roomId =
                WebViewConfig.replaceAppTpParam(fragment.webViewModel.streamUrl)
            fragment.webViewModel.roomId =
                WebViewConfig.getDebugStr(fragment.webViewModel.roomId)
        }
    }
}
