/*
 * Adapts helper.copyMenu into a (MainBottomMenu) -> MainBottomMenu function value, returning
 * whatever the helper produces for the given menu.
 */
package com.norvovia.ui

import com.norvovia.bean.MainBottomMenu

class HomeBottomMenuHelperCopyMenuAction(private val receiver:
        HomeBottomMenuHelper
):
        (MainBottomMenu) ->
            MainBottomMenu {
    override
            fun invoke(menu:
                    MainBottomMenu
                ):
            MainBottomMenu
        {
        return receiver.copyMenu(menu)
    }
}
