package com.norvovia.bean

/** A room's decorated bottom menu, from the room domain's getBottomNav. */
data class MainBottomMenuBean(
    val menus: List<RemoteMainBottomMenu?>? = null,
    val bottomNavigaBasic: BottomNavigaBasic? = null,
) {
    data class BottomNavigaBasic(val bottomBasicType: String? = null)
}
