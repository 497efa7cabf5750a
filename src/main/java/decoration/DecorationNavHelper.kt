package decoration

import app.home2.MainMenuPolicy
import com.norvovia.bean.MainBottomMenuBean
import com.norvovia.bean.RemoteMainBottomMenu

/** Finds the home entry (type 1) of a room's decorated bottom menu. */
object DecorationNavHelper {
    fun resolveHomeNav(bean: MainBottomMenuBean?, host: String?): RemoteMainBottomMenu? =
        MainMenuPolicy.prepareRemoteMenu(bean, host.orEmpty())?.menus?.firstOrNull { it.type == "1" }
}
