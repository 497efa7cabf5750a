package com.vellevik.lib_base.bean

/** A room's shop switch, from the room domain's getshopswitch. */
data class ShopSwitchBean(
    val id: String? = null,
    val name: String? = null,
    val logoImg: String? = null,
    var mallUrl: String? = null,
)
