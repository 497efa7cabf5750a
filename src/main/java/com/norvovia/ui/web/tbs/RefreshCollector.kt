package com.norvovia.ui.web.tbs

import kotlinx.coroutines.flow.FlowCollector as j

internal class RefreshCollector(
    private val fragment: BaseTbsWebViewFragment<*, *>
) : j<Boolean> {

    /**
     * Every emitted value reloads the page, and the Boolean itself is ignored.
     */
    override suspend fun emit(value: Boolean) {
        fragment.refreshPage()
    }
}
