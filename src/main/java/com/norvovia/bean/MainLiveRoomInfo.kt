package com.norvovia.bean

import com.vellevik.lib_base.bean.BottomNaviGaSettingBean
import com.vellevik.lib_base.bean.ShopSwitchBean

/** The current live room: its domain and what was fetched from it; key tells apart forced refreshes. */
data class MainLiveRoomInfo(
    val mDomainHost: String? = null,
    val mShopSwitch: ShopSwitchBean? = null,
    val mNavSetting: BottomNaviGaSettingBean? = null,
    val mDecorationNavInfo: MainBottomMenuBean? = null,
    val mThemeColor: String? = null,
    val key: String? = null,
) {
    constructor(
        sessionKey: String,
        shop: ShopSwitchBean?,
        navSetting: BottomNaviGaSettingBean?,
        domain: String?,
        themeColor: String?,
        mainNavBean: MainBottomMenuBean?,
    ) : this(domain, shop, navSetting, mainNavBean, themeColor, sessionKey)
}
