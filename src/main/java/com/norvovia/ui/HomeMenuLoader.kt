/*
 * Picks a room's bottom menu. When the nav setting turns decoration on and MainMenuPolicy returns
 * a remote menu, that menu and its basic type are used. Otherwise a local list is built: a home
 * entry, a mall entry when allowed, then a mine entry, with basic type "0".
 */
package com.norvovia.ui

import app.home2.MainMenuPolicy
import app.share.UserSession
import com.norvovia.bean.LocalMainBottomMenu
import com.norvovia.bean.LocalMainBottomMenu.LocalMenuType
import com.norvovia.bean.MainBottomMenu
import com.norvovia.bean.MainLiveRoomInfo

/** Builds a room's bottom menu: its decoration menu when it has a valid one, else the local menu. */
object HomeMenuLoader {
    enum class LoadState { Idle, Loading, Loaded, Failed }

    class Menus(val menus: List<MainBottomMenu>, val bottomBasicType: String)

    fun buildMenus(info: MainLiveRoomInfo): Menus {
        /**
         * A null nav setting counts as off, and a null result from prepareRemoteMenu also falls
         * through to the local menu.
         */
        if (info.mNavSetting?.openDecoration == true) {
            MainMenuPolicy.prepareRemoteMenu(info.mDecorationNavInfo, info.mDomainHost.orEmpty())
                ?.let { return Menus(it.menus, it.bottomBasicType) }
        }
        val local = mutableListOf<MainBottomMenu>()
        /**
         * isNative equal to 1 picks NativeHome; a null setting or any other value picks Home.
         */
        local += LocalMainBottomMenu(if (info.mNavSetting?.isNative == 1) LocalMenuType.NativeHome else LocalMenuType.Home)
        if (!UserSession.isAuditVersion() && !info.mShopSwitch?.mallUrl.isNullOrBlank()) {
            local += LocalMainBottomMenu(LocalMenuType.Mall)
        }
        local += LocalMainBottomMenu(LocalMenuType.Mine)
        return Menus(local, "0")
    }
}
