/*
 * Fetches shop-switch settings for a zbId, swapping in demo parameters when running as the audit
 * version.
 */
package com.norvovia.utils

import app.home.ApiService
import com.vellevik.lib_base.bean.ShopSwitchBean

/** 请求商店开关；失败返回 null */
suspend fun fetchShopSwitch(zbId: String): ShopSwitchBean? {
    if (zbId.isEmpty()) return null
    val map = hashMapOf<String, Any>("zbid" to zbId)
    // 审核版本改为请求演示数据
    if (LiveRoomsSwitchUtils.isAuditVersion()) {
        map["zbid"] = "0"
        map["isDemo"] = "1"
    }
    val baseBean = ApiService.getShopSwitch(map)
    // A non-success response yields null; request exceptions propagate to the caller.
    return if (baseBean.isSuccess()) baseBean.dataBean else null
}
