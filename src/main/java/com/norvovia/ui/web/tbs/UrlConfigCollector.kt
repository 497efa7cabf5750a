package com.norvovia.ui.web.tbs

import com.norvovia.utils.WebViewConfig
import rh.j

internal class UrlConfigCollector(
    private val fragment: BaseTbsWebViewFragment
) : j<Boolean> {

    override suspend fun emit(value: Boolean) {
        // Without a stream URL, the room id is left unchanged.
        if (fragment.getWebViewModel().getStreamUrl().isNullOrEmpty()) {
            return
        }

        // The room id becomes the stream URL passed through replaceAppTpParam. The next call then
        // overwrites it with getDebugStr of that result.
        fragment.getWebViewModel().setRoomId(
            WebViewConfig.replaceAppTpParam(fragment.getWebViewModel().getStreamUrl())
        )
        fragment.getWebViewModel().setRoomId(
            WebViewConfig.getDebugStr(fragment.getWebViewModel().getRoomId())
        )
    }
}
