/*
 * Feeds each emitted MainLiveRoomInfo into helper.updateBottomMenu with true as the second
 * argument, so every live room emission triggers a bottom menu update using that info.
 */
package com.norvovia.ui

import com.norvovia.bean.MainLiveRoomInfo
import kotlinx.coroutines.flow.FlowCollector

class HomeBottomMenuHelperLiveRoomCollector(private val helper:
        HomeBottomMenuHelper
):
        FlowCollector<MainLiveRoomInfo> {
    suspend fun collectLiveRoomInfo(info:
            MainLiveRoomInfo
        ) {
        helper.updateBottomMenu(info, true)
    }
    override
            suspend fun emit(value:
                    MainLiveRoomInfo
                ) {
        collectLiveRoomInfo(value)
    }
}
