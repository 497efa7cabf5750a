package com.norvovia.ui

import com.norvovia.bean.MainBottomMenu
import kotlinx.coroutines.flow.FlowCollector

class HomeBottomMenuHelperMenuPairCollector(private val helper:
        HomeBottomMenuHelper
):
        FlowCollector<Pair<String, MainBottomMenu>> {
    /**
     * The first element is the menu key and the second the menu; swapping them would bind the
     * wrong values through menuComponent.
     */
    suspend fun collectMenuPair(keyAndMenu:
            Pair<String, MainBottomMenu>
        ) {
        val(menuKey, mainMenu)
            = keyAndMenu
        helper.menuComponent.bindMenu(menuKey,
            mainMenu)
    }
    override
            suspend fun emit(value:
                    Pair<String, MainBottomMenu>
                ) {
        collectMenuPair(value)
    }
}
