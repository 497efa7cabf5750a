/*
 * Suspends to fetch the bottom navigation setting for an id through LiveRoomsSwitchUtils.
 */
package com.norvovia.utils

import com.vellevik.lib_base.bean.BottomNaviGaSettingBean

suspend fun asyncNav(id: String): BottomNaviGaSettingBean? {
    return LiveRoomsSwitchUtils.getBottomNaviGaSetting(id)
}
