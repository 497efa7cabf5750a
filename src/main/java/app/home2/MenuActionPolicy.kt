/*
 * Decides how bottom-menu entries are treated: local menus are never action menus, and a target
 * counts as a sort-index link when the menu type says so or when its link routes to a sort-index
 * page.
 */
package app.home2

import com.norvovia.bean.LocalMainBottomMenu
import com.norvovia.bean.MainBottomMenu
import com.norvovia.bean.RemoteMainBottomMenu
import java.net.URI

object MenuActionPolicy {
    fun isNonActionMenu(menu: MainBottomMenu?): Boolean {
        return when (menu) {
            is RemoteMainBottomMenu -> !menu.isActionMenu
            is LocalMainBottomMenu -> true
            null -> false
        }
    }

    /**
     * Type "10" always gives "8"; type "15" gives "8" only for a sort-index link; all else gives
     * "7".
     */
    fun resolveActionCode(action: RemoteMainBottomMenu, menu: MainBottomMenu?, link: String?): String {
        return if (action.type == "10" ||
            action.type == "15" && isSortIndexLink(menu, link)
        ) {
            "8"
        } else {
            "7"
        }
    }

    fun isSortIndexLink(menu: MainBottomMenu?, link: String?): Boolean {
        if (menu is RemoteMainBottomMenu && menu.type == "27") {
            return true
        }
        if (menu is LocalMainBottomMenu && menu.menuType == LocalMainBottomMenu.LocalMenuType.Mall) {
            return true
        }
        // A non-blank link argument wins over the remote menu's own link.
        val target = link?.takeIf { value -> value.isNotBlank() }
            ?: (menu as? RemoteMainBottomMenu)?.link
            ?: return false
        val uri = runCatching { URI(target) }.getOrNull() ?: return false
        // Hash-routed links carry the route in the fragment, others in the path
        val path = uri.fragment
            ?.takeIf { fragment -> fragment.startsWith("/") }
            ?: uri.path
            ?: return false
        val normalizedPath = path.substringBefore('?')
        return normalizedPath.startsWith("/SortIndex/") &&
            normalizedPath.removePrefix("/SortIndex/").isNotBlank()
    }
}
