/*
 * Reloads the fragment's page on every emission and ignores the emitted value.
 */
package com.norvovia.ui.web.tbs

import kotlinx.coroutines.flow.FlowCollector

internal class RefreshCollector(
    private val fragment: BaseTbsWebViewFragment<*, *>
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        fragment.refreshPage()
    }
}
