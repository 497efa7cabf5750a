/*
 * On each emitted menu it runs three helper steps in order: clear the menu action, re-apply the
 * stored keyboard visibility, then show the current menu; the emitted menu is not read.
 */
package com.norvovia.ui

import com.norvovia.bean.MainBottomMenu
import kotlinx.coroutines.flow.FlowCollector

class HomeBottomMenuHelperMenuChangeCollector(private val helper:
        HomeBottomMenuHelper
):
        FlowCollector<MainBottomMenu> {
    suspend fun collectMenuChange(menu:
            MainBottomMenu
        ) {
        helper.clearMenuAction()
        helper.onImeVisibilityChanged(helper.keyboardVisible)
        helper.showCurrentMenu()
    }
    override
            suspend fun emit(value:
                    MainBottomMenu
                ) {
        collectMenuChange(value)
    }
}
