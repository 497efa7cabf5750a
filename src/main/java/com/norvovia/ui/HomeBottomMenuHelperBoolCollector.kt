/*
 * Collects a Boolean flow by calling helper.updateBottomMenu() on each emission; the emitted value
 * itself is ignored.
 */
package com.norvovia.ui

import kotlinx.coroutines.flow.FlowCollector

class HomeBottomMenuHelperBoolCollector(private val helper:
        HomeBottomMenuHelper
):
        FlowCollector<Boolean> {
    suspend fun collectBoolean(refresh:
            Boolean
        ) { helper.updateBottomMenu() }
    override
            suspend fun emit(value:
                    Boolean
                ) {
        collectBoolean(value)
    }
}
