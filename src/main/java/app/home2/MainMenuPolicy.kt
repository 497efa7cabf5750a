/*
 * Validates and reshapes bottom navigation menus. prepareRemoteMenu screens a server menu bean,
 * then either returns the accepted entries with a normalized basic type or returns null. menuKey
 * gives each remote or local menu an identity string. That key drives duplicate rejection,
 * findMenu and mergeMenus, and in mergeMenus a matched menu may inherit the previous menu's
 * fragment. menuTarget and toBottomType turn menu and page types into target names and bar types.
 */
package app.home2

import com.norvovia.bean.LocalMainBottomMenu
import com.norvovia.bean.MainBottomMenu
import com.norvovia.bean.MainBottomMenuBean
import com.norvovia.bean.RemoteMainBottomMenu

internal object MainMenuPolicy {
    /**
     * Any rejection gives null: a null bean, an empty list, one bad entry, duplicate keys, or an
     * exception.
     */
    fun prepareRemoteMenu(bean: MainBottomMenuBean?, host: String): PreparedRemoteMenu? {
        if (bean == null) {
            return null
        }
        return try {
            val menus = bean.menus ?: emptyList()
            if (menus.isEmpty()) {
                return null
            }
            val cleaned = ArrayList<RemoteMainBottomMenu>(menus.size)
            menus.forEach { item ->
                // A single missing entry invalidates the whole remote configuration
                if (item == null) {
                    return null
                }
                // An entry with neither a type nor a link is rejected.
                if (item.type.isNullOrBlank() && item.link.isNullOrBlank()) {
                    return null
                }
                val link = item.link.orEmpty()
                // Relative links can only be resolved when a host is known
                if (host.isBlank() && !item.isActionMenu() && link.isNotEmpty() && !link.startsWith("http")) {
                    return null
                }
                cleaned += item.copy()
            }
            // The call sits inside the try, so any exception it throws becomes a null result.
            RemoteMainBottomMenu.checkConfigLink(host, cleaned)
            val keys = cleaned.map { menuKey(it) }
            // With blank ids, two entries of type "1" and link "/a" both key to "remote:1:/a", so
            // 1 distinct key against 2 menus rejects the whole list.
            if (keys.distinct().size != cleaned.size) {
                return null
            }

            PreparedRemoteMenu(
                cleaned,
                normalizeBasicType(bean.bottomNavigaBasic?.bottomBasicType),
            )
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Anything besides "1" or "2", including null or "3", becomes "0".
     */
    fun normalizeBasicType(bottomBasicType: String?): String = when (bottomBasicType) {
        "1" -> "1"
        "2" -> "2"
        else -> "0"
    }

    /**
     * Prefers the non-action menu whose key equals targetMenu, then falls back to the first
     * non-action menu, and gives null when every menu is an action menu.
     */
    fun findMenu(targetMenu: String?, menus: List<MainBottomMenu>): MainBottomMenu? =
        menus.firstOrNull { menuKey(it) == targetMenu && MenuActionPolicy.isNonActionMenu(it) }
            ?: menus.firstOrNull { MenuActionPolicy.isNonActionMenu(it) }

    fun mergeMenus(
        previous: List<MainBottomMenu>,
        incoming: List<MainBottomMenu>,
    ): List<MainBottomMenu> {
        // If previous holds two menus with the same key, associateBy keeps the last one.
        val currentByKey = previous.associateBy { menuKey(it) }
        // The result follows incoming order, and previous menus whose keys are absent from
        // incoming are dropped.
        return incoming.map { menu ->
            currentByKey[menuKey(menu)]?.let { existing ->
                when {
                    existing == menu -> existing
                    // Same type and link, or the same local menuType, but not equal, so the
                    // incoming menu takes over the existing fragment.
                    isSameMenu(existing, menu) -> {
                        menu.setMFragment(existing.currentFragment())
                        menu
                    }
                    else -> menu
                }
            } ?: menu
        }
    }

    /**
     * Remote types "2" and "100" both map to PersonalCenter, and unknown types give null.
     */
    fun menuTarget(menu: MainBottomMenu?): String? = when (menu) {
        is RemoteMainBottomMenu -> when (menu.type) {
            "27" -> "MallMain"
            "6" -> "FlutterShortVideo"
            "2" -> "PersonalCenter"
            "1" -> "ShopMain"
            "37" -> "ShortPlay"
            "100" -> "PersonalCenter"
            else -> null
        }
        is LocalMainBottomMenu -> when (menu.menuType) {
            LocalMainBottomMenu.LocalMenuType.Home,
            LocalMainBottomMenu.LocalMenuType.NativeHome,
            -> "ShopMain"
            LocalMainBottomMenu.LocalMenuType.Mall -> "MallMain"
            LocalMainBottomMenu.LocalMenuType.Mine -> "PersonalCenter"
            LocalMainBottomMenu.LocalMenuType.ShortPlay -> "ShortPlay"
            LocalMainBottomMenu.LocalMenuType.JuDianTongHome -> "introduction"
            LocalMainBottomMenu.LocalMenuType.JuDianTongProjectLibrary -> "home"
            LocalMainBottomMenu.LocalMenuType.JuDianTongWorkbench -> "work"
            LocalMainBottomMenu.LocalMenuType.JuDianTongBusinessSchool -> "business"
            LocalMainBottomMenu.LocalMenuType.JuDianTongMine -> "mine"
            else -> null
        }
        null -> null
    }

    fun isShortPlay(menu: MainBottomMenu?): Boolean = menuTarget(menu) == "ShortPlay"

    // Maps a page type to its bottom bar type
    fun toBottomType(type: Int): Int? = when (type) {
        // For example, page type 5 gives bar type 2, while 4 gives null.
        5 -> 2
        3 -> 1
        else -> null
    }

    // Stable identity of a menu, used to match menus across configurations
    fun menuKey(menu: MainBottomMenu?): String? = when (menu) {
        is RemoteMainBottomMenu -> "remote:${menu.id?.takeIf { it.isNotBlank() } ?: "${menu.type}:${menu.link}"}"
        is LocalMainBottomMenu -> "local:${menu.menuType.javaClass.name}"
        // A remote id that is blank falls back to type and link, so id "", type "6" and link null
        // give "remote:6:null".
        null -> null
    }

    /**
     * A remote menu compared with a local menu is never the same.
     */
    fun isSameMenu(a: MainBottomMenu, b: MainBottomMenu): Boolean = when {
        a is RemoteMainBottomMenu && b is RemoteMainBottomMenu -> a.type == b.type && a.link == b.link
        a is LocalMainBottomMenu && b is LocalMainBottomMenu -> a.menuType == b.menuType
        else -> false
    }
}
