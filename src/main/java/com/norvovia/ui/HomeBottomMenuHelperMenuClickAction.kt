/*
 * Turns helper.onMenuClick into a (MainBottomMenu) -> Unit function value; invoke goes through
 * invokeOnMenuClick, which passes the menu on unchanged.
 */
package com.norvovia.ui

import com.norvovia.bean.MainBottomMenu

class HomeBottomMenuHelperMenuClickAction(private val receiver:
        HomeBottomMenuHelper
):
        (MainBottomMenu) ->
            Unit {
    fun invokeOnMenuClick(menu:
            MainBottomMenu
        ) {
        receiver.onMenuClick(menu)
    }
    override
            fun invoke(menu:
                    MainBottomMenu
                ) {
        invokeOnMenuClick(menu)
    }
}
