/*
 * On each emission it calls helper.clearPublishedMenus() before helper.updateBottomMenu(),
 * ignoring the Boolean value, so the update always runs after the clear.
 */
package com.norvovia.ui

import kotlinx.coroutines.flow.FlowCollector

class HomeBottomMenuHelperPublishedCollector(private val helper:
        HomeBottomMenuHelper
):
        FlowCollector<Boolean> {
    suspend fun collectPublishedChange(refresh:
            Boolean
        ) {
        helper.clearPublishedMenus()
        helper.updateBottomMenu()
    }
    override
            suspend fun emit(value:
                    Boolean
                ) {
        collectPublishedChange(value)
    }
}
