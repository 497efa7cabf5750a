/*
 * Exposes helper.onInitialRoomLoadFailed() as a no-argument function value, run on each invoke.
 */
package com.norvovia.ui

class HomeBottomMenuHelperInitialRoomFailedAction(private val receiver:
        HomeBottomMenuHelper
):
        () ->
            Unit {
    override
            fun invoke()
        {
        receiver.onInitialRoomLoadFailed()
    }
}
