package com.norvovia.bean

import androidx.fragment.app.Fragment

/** A bottom-menu entry: remote (decorated by the room) or local; it keeps the page it shows. */
sealed class MainBottomMenu {
    @Transient
    private var mFragment: Fragment? = null

    fun setMFragment(fragment: Fragment?) {
        mFragment = fragment
    }

    fun currentFragment(): Fragment? = mFragment
}

data class RemoteMainBottomMenu(
    val id: String? = null,
    val type: String? = null,
    var link: String? = null,
    val name: String? = null,
) : MainBottomMenu() {
    /** Types 10 and 15 run an action instead of showing a page. */
    @get:JvmName("actionMenu")
    val isActionMenu: Boolean get() = type == "10" || type == "15"

    fun isActionMenu(): Boolean = isActionMenu

    companion object {
        /** Joins relative links to the room's host. */
        fun checkConfigLink(host: String, menus: MutableList<RemoteMainBottomMenu>) {
            menus.forEach { menu ->
                val link = menu.link
                if (!link.isNullOrEmpty() && !link.startsWith("http") && !menu.isActionMenu) {
                    menu.link = host.trimEnd('/') + "/" + link.trimStart('/')
                }
            }
        }
    }
}

data class LocalMainBottomMenu(val menuType: LocalMenuType) : MainBottomMenu() {
    sealed class LocalMenuType {
        object Home : LocalMenuType()
        object NativeHome : LocalMenuType()
        object Mall : LocalMenuType()
        object Mine : LocalMenuType()
        object ShortPlay : LocalMenuType()
        object JuDianTongHome : LocalMenuType()
        object JuDianTongProjectLibrary : LocalMenuType()
        object JuDianTongWorkbench : LocalMenuType()
        object JuDianTongBusinessSchool : LocalMenuType()
        object JuDianTongMine : LocalMenuType()
    }
}
