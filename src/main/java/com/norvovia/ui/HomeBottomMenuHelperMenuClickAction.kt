package com.norvovia.ui

import com.norvovia.bean.MainBottomMenu

/**
 * Adapts onMenuClick to a (MainBottomMenu) -> Unit callback.
 */
class HomeBottomMenuHelperMenuClickAction(private val receiver:
        HomeBottomMenuHelper
):
        (MainBottomMenu) ->
            Unit {
    fun invokeOnMenuClick(item1:
            MainBottomMenu
        ) {
        receiver.onMenuClick(item1)
    }
    override
            fun invoke(p1:
                    MainBottomMenu
                ) {
        invokeOnMenuClick(p1)
    }
}
