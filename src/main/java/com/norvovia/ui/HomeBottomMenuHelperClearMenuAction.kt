/*
 * Wraps helper.clearMenuAction() as a no-argument function value for callers expecting () -> Unit.
 */
package com.norvovia.ui

class HomeBottomMenuHelperClearMenuAction(private val receiver:
        HomeBottomMenuHelper
):
        () ->
            Unit {
    override
            fun invoke()
        {
        receiver.clearMenuAction()
    }
}
