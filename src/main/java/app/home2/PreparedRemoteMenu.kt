/*
 * Remote menus accepted by MainMenuPolicy, paired with their normalized basic type.
 */
package app.home2

import com.norvovia.bean.RemoteMainBottomMenu

internal data class PreparedRemoteMenu(
    val menus: List<RemoteMainBottomMenu>,
    val bottomBasicType: String,
)
