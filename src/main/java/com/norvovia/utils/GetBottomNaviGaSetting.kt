/*
 * Loads the bottom navigation setting for a shop id, skipping the network for empty ids and audit
 * mode; loadNavSetting only delegates.
 */
package com.norvovia.utils

import com.vellevik.lib_base.bean.BottomNaviGaSettingBean
import app.home.ApiService

suspend fun getBottomNaviGaSetting(zbId: String): BottomNaviGaSettingBean? {
    if (zbId.isEmpty()) {
        return null
    }
    // Audit mode or id "0" returns a bean built with false without a request.
    if (LiveRoomsSwitchUtils.isAuditVersion() || zbId.isEmpty() || zbId == "0") {
        return BottomNaviGaSettingBean(false)
    }
    val response = ApiService.getBottomNaviGaSetting(zbId)
    if (response.isSuccess) {
        return response.dataBean
    } else {
        return null
    }
}

suspend fun loadNavSetting(shopId: String): BottomNaviGaSettingBean? = getBottomNaviGaSetting(shopId)
