/*
 * Builds an id-to-menu Pair, key first, in the order the menu pair collector destructures.
 */
package com.norvovia.ui

import com.norvovia.bean.MainBottomMenu

inline
        suspend fun createMenuPair(
        id: String,
        menu: MainBottomMenu,
    ):
    Pair<String, MainBottomMenu> {
        return(id
                to
                    menu)
    }
