/*
 * On each emission, whatever its value, derives the view model's room id from its stream URL.
 */
package com.norvovia.ui.web.tbs

import com.norvovia.utils.WebViewConfig
import kotlinx.coroutines.flow.FlowCollector

internal class UrlConfigCollector(
    private val fragment: BaseTbsWebViewFragment<*, *>
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        // A null or empty stream URL leaves the previous room id unchanged.
        if (fragment.webViewModel.streamUrl.isNullOrEmpty()) {
            return
        }

        fragment.webViewModel.roomId =
            WebViewConfig.replaceAppTpParam(fragment.webViewModel.streamUrl)

        // This step reads the value stored just above, so getDebugStr works on the already
        // replaced URL.
        fragment.webViewModel.roomId =
            WebViewConfig.getDebugStr(fragment.webViewModel.roomId)

    }
}
