package com.vellevik.lib_base.bean

/** A room's navigation setting, from the room domain's getlhappnavigation. */
data class BottomNaviGaSettingBean(
    val openDecoration: Boolean? = null,
    val isNative: Int = 0,
    val personalCenterIsNative: Int = 0,
)
